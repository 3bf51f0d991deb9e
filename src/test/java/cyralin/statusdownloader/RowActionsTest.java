/*
 * Exercises each row action of the three pages: the save button, the option dialogs for status and
 * saved images and videos, the saved page's share buttons, and deletion behind a confirmation.
 * Each test lays out files in the status and app folders, starts the main screen, switches pages
 * through the ViewPager, then checks the intents started, toasts, copied files, media-store
 * inserts and the stored count of in-app actions.
 */
package cyralin.statusdownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class RowActionsTest extends AppTestBase {
    /**
     * Page indexes follow the tab order; I, SI, V and SV are the option arrays for status images,
     * saved images, status videos and saved videos.
     */
    private static final int IMAGES = 0, VIDEOS = 1, SAVED = 2, I = R.array.use_status_options_for_images,
            SI = R.array.use_status_options_for_saved_images, V = R.array.use_status_options_for_videos,
            SV = R.array.use_status_options_for_saved_videos;
    private static final String IMG = "image/*", VID = "video/*", WA = "com.whatsapp";
    private MainActivity main;

    private RecyclerView list(int page) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        idle();
        RecyclerView rv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view);
        // Laying the list out binds its rows, so findViewByPosition can find them.
        lay(rv);
        return rv;
    }

    private View view(int page, int row, int id) {
        // findViewByPosition returns null for a row that was not laid out.
        return list(page).getLayoutManager().findViewByPosition(row).findViewById(id);
    }

    private void tap(int page, int row, int id) {
        view(page, row, id).performClick();
        idle();
    }

    /** Opens a row's options, checks they are the array's items in order, taps one. */
    private void option(int page, int row, int array, int item) {
        tap(page, row, R.id.use_status);
        assertEquals(Arrays.toString(main.getResources().getStringArray(array)), dialog().getItems().toString());
        choose(item);
    }

    private static void assertUri(Uri uri, String name) {
        // Shared files must be content URIs from the app's FileProvider, whose authority is the
        // package name plus ".provider".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + name));
    }

    private static void sent(String type, String name, String pkg) {
        Intent i = nextStarted();
        // Action, type and package are concatenated; a null package appends "null" on both sides,
        // so null means any app may answer and WA means the intent targets com.whatsapp.
        assertEquals(Intent.ACTION_SEND + type + pkg, i.getAction() + i.getType() + i.getPackage());
        assertUri(i.getParcelableExtra(Intent.EXTRA_STREAM), name);
        // Without the read grant flag the receiver could not open the content URI.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static void setAs(String name) {
        Intent chooser = nextStarted(), target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Set-as wraps ATTACH_DATA with an image type and carries the file URI as data, not as a
        // stream extra.
        assertEquals(Intent.ACTION_ATTACH_DATA + IMG, target.getAction() + target.getType());
        assertUri(target.getData(), name);
    }

    /** As on a device, a start that nothing resolves throws. */
    private static void whatsApp(boolean installed) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (!installed) return;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName c = new ComponentName(WA, WA + ".ContactPicker");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND, IMG);
        f.addDataType(VID);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, f);
    }

    private static void noWhatsApp() {
        // The text is compared literally, so these assertions expect the English resources.
        assertEquals("WhatsApp is not installed", toast());
        ShadowToast.reset();
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * Count of saves and deletes, 0 while not yet stored.
     */
    private static int count() { return SDApp.getInstance().getPrefs().getInt("in_app_actions_count", 0); }

    private int icon(int page) {
        // The save button's drawable tells saved from unsaved: ic_save_white before saving,
        // ic_save_darkblue after for an image, ic_check for a saved video.
        return shadowOf(((ImageView) view(page, 0, R.id.save_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void saveButtonCopiesImageToAppFolderAndGallery() throws Exception {
        File src = image(statusDir, "a.png", 1), copy = new File(appDir, "a.png");
        main = startMain();
        assertEquals(R.drawable.ic_save_white, icon(IMAGES));
        tap(IMAGES, 0, R.id.save_image);
        assertEquals(src.length(), copy.length());
        assertEquals("Image saved", toast());
        // The copy is announced to the gallery by inserting its path in the images table's _data
        // column, which AppTestBase made the media store record.
        ShadowContentResolver.InsertStatement insert = shadowOf(main.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(copy.getPath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(R.drawable.ic_save_darkblue, icon(IMAGES));
        // The saved page picks up the copy without a restart.
        assertEquals(1, list(SAVED).getAdapter().getItemCount());
    }

    @Test
    public void imageOptionsSaveShareRepostAndSetAs() throws Exception {
        image(statusDir, "a.png", 1);
        main = startMain();
        // Image options by index: 1 shares to any app, 3 sets as, 2 reposts to com.whatsapp once
        // installed, 0 saves.
        option(IMAGES, 0, I, 1);
        sent(IMG, "a.png", null);
        option(IMAGES, 0, I, 3);
        setAs("a.png");
        whatsApp(true);
        option(IMAGES, 0, I, 2);
        sent(IMG, "a.png", WA);
        option(IMAGES, 0, I, 0);
        assertTrue(new File(appDir, "a.png").exists());
    }

    @Test
    public void videoOptionsSaveShareAndRepostAsVideo() throws Exception {
        video(statusDir, "v.mp4", 4096, 1);
        main = startMain();
        option(VIDEOS, 0, V, 1);
        sent(VID, "v.mp4", null);
        whatsApp(true);
        option(VIDEOS, 0, V, 2);
        sent(VID, "v.mp4", WA);
        option(VIDEOS, 0, V, 0); // Robolectric's retriever reads no duration here
        // The copy keeps all 4096 bytes; once saved, the row shows ic_check and its options switch
        // to the saved-video array, whose item 1 reposts to com.whatsapp.
        assertEquals(4096, new File(appDir, "v.mp4").length());
        assertEquals(R.drawable.ic_check, icon(VIDEOS));
        assertEquals(1, list(SAVED).getAdapter().getItemCount());
        option(VIDEOS, 0, SV, 1);
        sent(VID, "v.mp4", WA);
    }

    @Test
    public void savedTabSharesRepostsAndSetsAs() throws Exception {
        // Modified times 2 and 1 put the image at row 0 and the video at row 1 of the saved page,
        // so those rows use SI and SV.
        image(appDir, "s.png", 2);
        video(appDir, "s.mp4", 2048, 1);
        main = startMain();
        option(SAVED, 0, SI, 2);
        setAs("s.png");
        whatsApp(true);
        option(SAVED, 0, SI, 0);
        sent(IMG, "s.png", null);
        option(SAVED, 0, SI, 1);
        sent(IMG, "s.png", WA);
        option(SAVED, 1, SV, 0);
        sent(VID, "s.mp4", null);
        option(SAVED, 1, SV, 1);
        sent(VID, "s.mp4", WA);
        // Saved rows also carry direct buttons: share_via_any sends to any app, share_via_wa
        // targets com.whatsapp.
        tap(SAVED, 1, R.id.share_via_any);
        sent(VID, "s.mp4", null);
        tap(SAVED, 0, R.id.share_via_wa);
        sent(IMG, "s.png", WA);
    }

    @Test
    public void repostWithoutWhatsAppShowsToast() throws Exception {
        image(statusDir, "a.png", 2);
        video(statusDir, "v.mp4", 2048, 1);
        image(appDir, "s.png", 1);
        main = startMain();
        // Resolution checks are on with no com.whatsapp registered, and each of the three repost
        // paths ends in the not-installed toast.
        whatsApp(false);
        option(IMAGES, 0, I, 2);
        noWhatsApp();
        option(VIDEOS, 0, V, 2);
        noWhatsApp();
        tap(SAVED, 0, R.id.share_via_wa);
        noWhatsApp();
    }

    @Test
    public void deleteAsksFirstThenRemovesAndRefreshes() throws Exception {
        image(statusDir, "a.png", 2);
        File saved = image(appDir, "a.png", 2), clip = video(appDir, "c.mp4", 2048, 1);
        main = startMain();
        option(SAVED, 0, SI, 3);
        // NEGATIVE keeps the file; POSITIVE deletes it, toasts, drops the saved page to one row
        // and returns the status image's button to ic_save_white.
        press(DialogAction.NEGATIVE);
        assertTrue(saved.exists());
        option(SAVED, 0, SI, 3);
        press(DialogAction.POSITIVE);
        assertFalse(saved.exists());
        assertEquals("Image deleted", toast());
        assertEquals(1, list(SAVED).getAdapter().getItemCount());
        assertEquals(R.drawable.ic_save_white, icon(IMAGES));
        // The video is now row 0 of the saved page, and item 2 of its options is delete.
        option(SAVED, 0, SV, 2);
        press(DialogAction.POSITIVE);
        assertFalse(clip.exists());
        assertEquals("Video deleted", toast());
        assertEquals(0, list(SAVED).getAdapter().getItemCount());
    }

    @Test
    public void everyThirdSaveOrDeleteAsksForRating() throws Exception {
        image(statusDir, "a.png", 2);
        image(statusDir, "b.png", 1);
        main = startMain();
        tap(IMAGES, 0, R.id.save_image);
        tap(IMAGES, 1, R.id.save_image);
        // Row 0 is saved after the first tap, so its options use SI, whose item 3 deletes the
        // copy; two saves plus one delete make the count 3, a multiple of 3, so the rate toast
        // shows.
        option(IMAGES, 0, SI, 3);
        press(DialogAction.POSITIVE);
        assertEquals(3, count());
        assertEquals(main.getString(R.string.rate_dialog_content), toast());
        // At count 4 the save toast stays latest; with rate_dialog_shown set, count 6 still ends
        // on the save toast.
        tap(IMAGES, 0, R.id.save_image);
        assertEquals("Image saved", toast());
        SDApp.getInstance().getPrefs().putBoolean("rate_dialog_shown", true);
        option(IMAGES, 1, SI, 3);
        press(DialogAction.POSITIVE);
        tap(IMAGES, 1, R.id.save_image);
        assertEquals(6, count());
        assertEquals("Image saved", toast());
    }

    @Test
    public void deletingAVanishedCopyNeitherToastsNorCounts() throws Exception {
        File status = image(statusDir, "b.png", 1), copy = image(appDir, "b.png", 1);
        main = startMain();
        // The copy is removed before confirming, so the delete finds nothing: no toast, the count
        // stays 0 and the status original is untouched.
        option(IMAGES, 0, SI, 3);
        assertTrue(copy.delete());
        press(DialogAction.POSITIVE);
        assertNull(toast());
        assertEquals(0, count());
        assertTrue(status.exists());
    }
}
