/*
 * Checks MainActivity's three tabs against files the tests place in the status, business and app
 * folders: tab 0 lists images, tab 1 videos and tab 2 saved media. Helpers turn a tab index into
 * its page, its laid-out list, a row and a view inside that row. Each UI step idles the main
 * looper before anything is read. Refresh listeners and file observers are reached through their
 * private fields and called directly, so reloads are checked without a real gesture or file event.
 */
package cyralin.statusdownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import cyralin.statusdownloader.activity.ShowVideoActivity;
import static cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R.drawable.*;
import static cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R.id.*;

public class TabsListTest extends AppTestBase {

    @Before
    public void guideSeen() {
        // Runs before each test so the guide dialog does not open at start, and guideShown sees
        // only a dialog the test opens itself.
        SDApp.getInstance().getPrefs().putBoolean("guide_dialog_shown", true);
    }

    private static View page(MainActivity a, int i) {
        ViewPager pager = a.findViewById(viewpager);
        // The pager switches without a smooth scroll, and the idle lets the page's fragment be
        // created and bound before its view is read.
        pager.setCurrentItem(i, false);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static RecyclerView list(MainActivity a, int i) {
        return lay(page(a, i).findViewById(recycler_view));
    }

    private static View row(RecyclerView list, int i, int id) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so i
        // must be a row on screen.
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        // An id of 0 asks for the whole row, since no resource id is 0.
        return id == 0 ? row : row.findViewById(id);
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i, title)).getText().toString();
    }

    private static void save(RecyclerView list, int i) {
        row(list, i, save_image).performClick();
        idle();
        lay(list);
    }

    private static boolean saveShows(RecyclerView list, int i, int icon, int bg) {
        return same(((ImageButton) row(list, i, save_image)).getDrawable(), icon)
                && same(row(list, i, save_layout).getBackground(), bg);
    }

    private static boolean same(Drawable d, int res) {
        // Drawables loaded twice are separate objects, so they are compared by their bitmap
        // pixels. Both must be BitmapDrawable or the cast throws.
        return ((BitmapDrawable) d).getBitmap().sameAs(((BitmapDrawable)
                RuntimeEnvironment.getApplication().getDrawable(res)).getBitmap());
    }

    /** Taps item i of the more-options dialog. */
    private static void more(MainActivity a, int i) {
        a.findViewById(my_fab).performClick();
        choose(i);
    }

    /** Calls the listener or observer held in a field, as the widget or the OS would. */
    private static void fire(Object owner, Class<?> type, String field) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, so type must be the
        // declaring class, not a subclass.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        Object o = f.get(owner);
        // An observer gets a CLOSE_WRITE event for the path "x". Any other value is cast to a
        // refresh listener, so it must be one.
        if (o instanceof FileObserver) ((FileObserver) o).onEvent(FileObserver.CLOSE_WRITE, "x");
        else ((SwipeRefreshLayout.OnRefreshListener) o).onRefresh();
        idle();
    }

    private static void counts(MainActivity a, int... n) {
        // n[i] is the expected item count of tab i. For example, counts(a, 1) checks only tab 0.
        for (int i = 0; i < n.length; i++) assertEquals(n[i], list(a, i).getAdapter().getItemCount());
    }

    private static void grids(MainActivity a, boolean grid) {
        for (int i = 0; i < 3; i++) {
            RecyclerView.LayoutManager m = list(a, i).getLayoutManager();
            // A grid means a GridLayoutManager with two spans; anything else counts as the plain
            // list.
            assertEquals(grid, m instanceof GridLayoutManager && ((GridLayoutManager) m).getSpanCount() == 2);
        }
    }

    private static void guideShown() {
        assertEquals("How to use", dialog().getTitleView().getText().toString());
        press(DialogAction.POSITIVE);
    }

    @Test
    public void imagesTabListsBothFoldersNewestFirst() throws Exception {
        // Status images a at 1000 and c at 2000, plus business image b at 3000, are expected as
        // rows b, c, a. The video and the thumbs folder are left out. Because a.png is also in the
        // app folder, row 2 shows the saved look.
        image(statusDir, "a.png", 1000);
        image(businessDir, "b.png", 3000);
        image(statusDir, "c.png", 2000);
        video(statusDir, "v.mp4", 4096, 5000);
        image(appDir, "a.png", 1_000L);
        assertTrue(new File(statusDir, "thumbs").mkdir());
        RecyclerView list = list(startMain(), 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Photo", title(list, 0));
        assertTrue(saveShows(list, 2, ic_save_darkblue, circular_btn_bg_colored));
        assertTrue(saveShows(list, 0, ic_save_white, circular_btn_bg));
        // Saving row 0 copies only b.png.
        save(list, 0);
        assertTrue(new File(appDir, "b.png").exists());
        assertFalse(new File(appDir, "c.png").exists());
        assertTrue(saveShows(list, 0, ic_save_darkblue, circular_btn_bg_colored));
    }

    @Test
    public void videosTabListsVideosOfAtLeastOneKb() throws Exception {
        // Only old.mp4 and new.MP4 are expected, with new.MP4 first. An upper-case extension
        // counts, while tiny.mp4, the text file and the image do not.
        video(statusDir, "old.mp4", 2048, 1000);
        video(businessDir, "new.MP4", 1024, 3000);
        video(statusDir, "tiny.mp4", 1023, 4000);
        video(statusDir, "doc.txt", 4096, 5000);
        image(statusDir, "p.png", 6000);
        RecyclerView list = list(startMain(), 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Video", title(list, 0));
        // Video rows use ic_save and ic_check, not the white and dark blue icons of image rows.
        assertTrue(saveShows(list, 0, ic_save, circular_btn_bg));
        save(list, 0);
        assertTrue(new File(appDir, "new.MP4").exists());
        assertFalse(new File(appDir, "old.mp4").exists());
        assertTrue(saveShows(list, 0, ic_check, circular_btn_bg_colored));
    }

    @Test
    public void savedTabListsAppFolderMedia() throws Exception {
        // The expected rows are clip.mp4 then pic.png. The zero-size video, the text file, the
        // thumbs folder and the status image are not listed.
        image(appDir, "pic.png", 1000);
        video(appDir, "clip.mp4", 2048, 3000);
        video(appDir, "empty.mp4", 0, 4000);
        video(appDir, "notes.txt", 4096, 5000);
        image(statusDir, "status.png", 6000);
        assertTrue(new File(appDir, "thumbs").mkdir());
        MainActivity a = startMain();
        RecyclerView list = list(a, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Video", title(list, 0));
        assertEquals("Photo", title(list, 1));
        row(list, 0, 0).performClick();
        Intent it = nextStarted();
        assertEquals(ShowVideoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("clip.mp4", it.getStringExtra("file_name"));
        // Option 0 switches to the grid, which rebuilds the rows, so the list is laid out again
        // before the video badge is read.
        more(a, 0);
        lay(list);
        assertEquals(View.VISIBLE, row(list, 0, video_icon).getVisibility());
        assertEquals(View.GONE, row(list, 1, video_icon).getVisibility());
    }

    @Test
    public void emptyTabsShowTextAndHowTo() {
        MainActivity a = startMain();
        for (int i = 0; i < 3; i++) {
            View page = page(a, i);
            TextView empty = page.findViewById(empty_view);
            assertEquals(View.VISIBLE, empty.getVisibility());
            // The two status tabs share one text and each has a how-to button; the saved tab has
            // its own text.
            assertEquals(i < 2 ? "No statuses found" : "Nothing saved yet", empty.getText().toString());
            assertEquals(View.GONE, page.findViewById(recycler_view).getVisibility());
            if (i < 2) {
                page.findViewById(btn_how_to_use).performClick();
                guideShown();
            }
        }
    }

    @Test
    public void swipeFileChangesAndResumeReload() throws Exception {
        image(statusDir, "a.png", 1000);
        // Built directly rather than through startMain, so the controller can pause and resume the
        // activity. b.png arrives after setup, so tab 0 holds one item until the refresh.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        image(businessDir, "b.png", 2000);
        counts(a, 1);
        SwipeRefreshLayout swipe = page(a, 0).findViewById(swipe_refresh_layout);
        // Set first, so the assert below shows that the listener turned it off.
        swipe.setRefreshing(true);
        fire(swipe, SwipeRefreshLayout.class, "mListener");
        assertFalse(swipe.isRefreshing());
        counts(a, 2);
        new File(statusDir, "a.png").delete();
        video(statusDir, "v.mp4", 2048, 3000);
        // After a.png is deleted and v.mp4 arrives, firing this observer must bring tabs 0 and 1
        // to one item each.
        fire(a, MainActivity.class, "mediaObserver");
        counts(a, 1, 1);
        image(appDir, "s.png", 4000);
        fire(a, MainActivity.class, "statusObserver");
        counts(a, 1, 1, 1);
        // While the activity is paused, one file lands for each tab; resume alone must bring every
        // tab to two items.
        c.pause();
        image(appDir, "t.png", 5000);
        video(businessDir, "w.mp4", 2048, 6000);
        image(statusDir, "c.png", 7000);
        c.resume();
        idle();
        counts(a, 2, 2, 2);
    }

    @Test
    public void moreOptionsListTypeGuideAndShare() throws Exception {
        image(statusDir, "a.png", 1000);
        video(statusDir, "v.mp4", 2048, 2000);
        image(appDir, "s.png", 3000);
        MainActivity a = startMain();
        // Option 0 stores list type 1 and switches all three tabs to a grid. A second activity
        // starts in the grid, and option 0 there returns to the list. Option 1 opens the guide,
        // and option 2 starts a chooser wrapping ACTION_SEND.
        more(a, 0);
        grids(a, true);
        assertEquals(1, SDApp.getInstance().getPrefs().getInt("list_type", 0));
        MainActivity b = startMain();
        grids(b, true);
        more(b, 0);
        grids(b, false);
        more(b, 1);
        guideShown();
        more(b, 2);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void scrollingHidesAndShowsMoreOptions() throws Exception {
        // Thirty rows make the list taller than the screen, so it can scroll.
        for (int i = 0; i < 30; i++) image(statusDir, "i" + i + ".png", 1000 + i);
        MainActivity a = startMain();
        View fab = a.findViewById(my_fab_layout);
        RecyclerView list = list(a, 0);
        for (int dy : new int[] {200, -100, 100, 0}) { // 0: change page
            if (dy == 0) page(a, 1); else list.scrollBy(0, dy);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Scrolling down hides the fab layout; scrolling up or changing page shows it again.
            // The one-second idle lets each change finish.
            assertEquals(dy > 0 ? View.INVISIBLE : View.VISIBLE, fab.getVisibility());
        }
    }

    /** A missing status folder adds nothing; a missing app folder is created empty. */
    @Test
    public void missingFoldersListNothing() throws Exception {
        // File.delete removes only empty folders, and the && skips the second delete if the first
        // one fails.
        assertTrue(statusDir.delete() && appDir.delete());
        image(businessDir, "b.png", 1000);
        video(businessDir, "b.mp4", 2048, 2000);
        MainActivity a = startMain();
        // Only the business folder's image and video are listed, and the saved tab is empty.
        counts(a, 1, 1, 0);
        assertTrue(appDir.isDirectory());
    }
}
