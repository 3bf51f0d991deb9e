/*
 * Runs MainActivity once under Robolectric and reports what it shows instead of asserting
 * anything. The single test first prepares the emulated storage and grants permissions, then
 * builds the activity and waits for loading to settle. It then reads back the title, the tabs, the
 * rows or empty text of the shown page, any open MaterialDialog, and a PNG of the window. The
 * watched folders and the permissions must be in place before the activity is built.
 */
package cyralin.statusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Starts the app with Robolectric as its Android host, which creates SDApp from the manifest and
 * opens MainActivity. It does only the host's and the user's part: copies the files of the folder
 * given as -Dmedia into WhatsApp's status folder on the emulated storage, grants the storage
 * permission, opens the app, prints what the screen shows and writes it as a PNG (-Dscreen,
 * default target/screen.png).
 * Run: mvn -q test -Dtest=StartApp -Dmedia=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Lets the class run without Maven. A first argument sets the same media property the test
     * reads, and JUnitCore still honours RunWith, so Robolectric hosts the run. The exit code is 0
     * only when the test passed.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("media", args[0]);
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Robolectric's FileObserver needs the watched folders to exist: WhatsApp Business's
        // status folder and the app's own folder are there too.
        File status = new File(StatusFileManager.statusFolder);
        status.mkdirs();
        new File(StatusFileManager.businessStatusFolder).mkdirs();
        new File(StatusFileManager.storageRoot + RuntimeEnvironment.getApplication()
                .getString(R.string.app_name)).mkdirs();
        // listFiles returns null when the folder is missing or is not a folder, and the app then
        // starts with an empty status folder. The default "media" is resolved against the working
        // directory.
        File[] media = new File(System.getProperty("media", "media")).listFiles();
        if (media != null) {
            for (File file : media) {
                // Without REPLACE_EXISTING, the copy throws if a file of the same name is already
                // there. COPY_ATTRIBUTES keeps each file's last-modified time, and a subfolder is
                // copied as an empty folder.
                Files.copy(file.toPath(), new File(status, file.getName()).toPath(),
                        StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of a 100 ms sleep and a looper idle give any work running off the main
        // thread about two seconds. Each idle runs whatever that work has posted to the main
        // looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            System.out.println("Tab " + i + ": " + tab.getText()
                    + (i == pager.getCurrentItem() ? " (shown)" : ""));
        }
        View page = ((MainActivity.TabsPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // getChildCount counts only the rows laid out on screen, not every adapter item. A row
        // with no title view is reported as a grid item.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.title);
                System.out.println("Row " + i + ": " + (title != null ? title.getText() : "grid item"));
            }
        } else {
            System.out.println("Empty: " + ((TextView) page.findViewById(R.id.empty_view)).getText());
        }
        // The latest dialog may be null or already dismissed, hence both checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            System.out.println("Dialog: " + ((MaterialDialog) dialog).getTitleView().getText());
        }

        View screen = activity.getWindow().getDecorView();
        // Setup has laid out the decor view at the configured 360x640 dp xhdpi screen, which is
        // 720x1280 pixels at twice the base density. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // PNG ignores the quality of 100. The parent folder, "target" by default, must exist or
        // FileOutputStream throws.
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
