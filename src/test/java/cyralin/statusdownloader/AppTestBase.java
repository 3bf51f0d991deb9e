package cyralin.statusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Lays out the emulated storage for each test (both status folders and the app folder) and
 * drives the app as its user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected File statusDir;
    protected File businessDir;
    protected File appDir;

    @Before
    public void prepareStorage() {
        // StatusFileManager computes its folders once per class load; each test has its own storage.
        String root = Environment.getExternalStorageDirectory().toString();
        StatusFileManager.storageRoot = root + "/";
        StatusFileManager.statusFolder = root + StatusPaths.statusDir;
        StatusFileManager.businessStatusFolder = root + StatusPaths.businessStatusDir;
        statusDir = folder(StatusFileManager.statusFolder);
        businessDir = folder(StatusFileManager.businessStatusFolder);
        appDir = folder(root + "/" + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The bus is static: drop subscribers left by an earlier test's screens.
        SDApp.eventBus = new Bus(ThreadEnforcer.ANY);
        // FileProvider caches its roots statically, and Robolectric's media store refuses the
        // _data column this legacy-storage app writes: forget the one, record inserts plainly.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File folder(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    /** A real PNG, modified at the given time. */
    protected static File image(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A file of the given size, modified at the given time. */
    protected static File video(File dir, String name, int size, long modified) throws IOException {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** Taps row {@code index} of the shown list dialog. */
    protected static void choose(int index) {
        lay(dialog().getRecyclerView()).findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /** Lays a view out at 1600 px square, so a list binds its rows. */
    protected static <T extends View> T lay(T view) {
        view.measure(View.MeasureSpec.EXACTLY | 1600, View.MeasureSpec.EXACTLY | 1600);
        view.layout(0, 0, 1600, 1600);
        return view;
    }

    protected static void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
