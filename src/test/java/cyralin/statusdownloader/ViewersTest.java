/*
 * Checks the image and video viewers as a tap on a MainActivity row opens them. Each viewer is
 * built from the very intent the tap started, so it gets the extras the list gave. The tests read
 * what the pager holds through the shared file's name, the save icon's resource, the fab dialog's
 * items and, for videos, the state ShadowVideoView records. Files are made with put so that
 * earlier names sort as newer, which fixes the row each tab position maps to.
 */
package cyralin.statusdownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowVideoView.*;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.afollestad.materialdialogs.DialogAction;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.File;
import cyralin.statusdownloader.activity.*;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class ViewersTest extends AppTestBase {
    /**
     * Compared with icon(): the filled bookmark marks a file already in the app folder, and the
     * outlined one a file not yet saved.
     */
    private static final int SAVED = R.drawable.ic_bookmark_white_24dp,
            UNSAVED = R.drawable.ic_bookmark_border_white_24dp;

    /**
     * Each name gets sec * 1000, and sec then drops by one. So put(appDir, 3, "v.mp4", "s1.png",
     * "s2.png") passes 3000, 2000 and 1000. Names not ending in .png go to video with 2048.
     */
    private static void put(File dir, long sec, String... names) throws Exception {
        for (String n : names)
            if (n.endsWith(".png")) image(dir, n, sec-- * 1000);
            else video(dir, n, 2048, sec-- * 1000);
    }

    /** Returns the viewer intent a tap on a tab's row starts. */
    private static Intent tap(MainActivity m, int tab, int pos) {
        ViewPager tabs = m.findViewById(R.id.viewpager);
        tabs.setCurrentItem(tab, false);
        idle();
        // The list is laid out first, because findViewHolderForAdapterPosition returns null for
        // positions not laid out.
        RecyclerView list = lay(((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return nextStarted();
    }

    /** Opens from the saved tab; checks the subtitle onCreate sets (Calligraphy resets it at first layout). */
    private static Activity openSaved(Class<? extends AppCompatActivity> type, MainActivity m, int pos, String label) {
        // Only create runs before the subtitle check; the calls after it finish what setup would
        // do. Tab 2 is the saved tab.
        ActivityController<? extends AppCompatActivity> c = Robolectric.buildActivity(type, tap(m, 2, pos)).create();
        assertEquals(label, c.get().getSupportActionBar().getSubtitle().toString());
        c.start().postCreate(null).resume().visible();
        idle();
        return c.get();
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.view_pager);
    }

    /** Shares from the toolbar; returns the file name. */
    private static String shared(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_share);
        // The file is the last path segment of the EXTRA_STREAM uri on the next started intent.
        return ((Uri) nextStarted().getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    private static int icon(Activity a) {
        // Item 1 of the options menu is the save item, and its icon's source resource tells saved
        // from unsaved.
        return shadowOf(shadowOf(a).getOptionsMenu().getItem(1).getIcon()).getCreatedFromResId();
    }

    private static String fab(Activity a) {
        a.findViewById(R.id.my_fab).performClick();
        idle();
        return dialog().getItems().toString();
    }

    private static ShadowVideoView player(ShowVideoActivity a, int page) {
        // Matches the fragment whose "num" argument equals the page, and gives null when no
        // fragment for that page exists yet.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("num") == page) return shadowOf((VideoView) f.getView().findViewById(R.id.video_view));
        return null;
    }

    private static int state(ShowVideoActivity a, int p) {
        return player(a, p).getCurrentVideoState();
    }

    /** Ends a page's video and settles the pager (Robolectric draws no frames). */
    private static void end(ShowVideoActivity a, int page) {
        // The listener is called directly with a null player. The idles and the two computeScroll
        // calls let the pager move on and the next page's video start.
        player(a, page).getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper(1, SECONDS);
        pager(a).computeScroll();
        pager(a).computeScroll();
        ShadowLooper.idleMainLooper(1, SECONDS);
    }

    @Test
    public void imageViewerPagesTappedListFromTappedImage() throws Exception {
        // Status images a, b and c get 30000, 20000 and 10000, so row 1 of tab 0 is b.png. The
        // pager holds only the three status images, with c.png at page 2.
        put(statusDir, 30, "a.png");
        put(businessDir, 20, "b.png");
        put(statusDir, 10, "c.png");
        put(appDir, 3, "v.mp4", "s1.png", "s2.png");
        MainActivity m = startMain();
        ActivityController<ShowImageActivity> c = Robolectric.buildActivity(ShowImageActivity.class, tap(m, 0, 1)).setup();
        ShowImageActivity a = c.get();
        assertEquals("Show image", a.getSupportActionBar().getTitle().toString());
        assertEquals(3, pager(a).getAdapter().getCount());
        assertEquals("b.png", shared(a));
        pager(a).setCurrentItem(2);
        assertEquals("c.png", shared(a));
        c.pause().stop().destroy(); // its pages read the static list the next viewer replaces
        // The saved rows are v.mp4, s1.png and s2.png. Row 2 opens the image viewer on s2.png, and
        // its pager holds only the two saved images.
        Activity s = openSaved(ShowImageActivity.class, m, 2, "Saved images");
        assertEquals(2, pager(s).getAdapter().getCount());
        assertEquals("s2.png", shared(s));
        pager(s).setCurrentItem(0);
        assertEquals("s1.png", shared(s));
    }

    @Test
    public void imageToolbarIconAndFabActOnShownImage() throws Exception {
        // a.png gets 2000 and b.png 1000, so row 0 is a.png and page 1 is b.png.
        put(statusDir, 2, "a.png", "b.png");
        ShowImageActivity a = start(ShowImageActivity.class, tap(startMain(), 0, 0));
        pager(a).setCurrentItem(1);
        assertEquals(UNSAVED, icon(a));
        shadowOf(a).clickMenuItem(R.id.action_save);
        // Saving writes only the file on the shown page.
        assertArrayEquals(new String[] {"b.png"}, appDir.list());
        assertEquals(SAVED, icon(a));
        // A saved image offers Delete in place of Save, which shifts the later items. Set as is
        // item 2 here but item 3 on the unsaved page.
        assertEquals("[Share, Repost on WhatsApp, Set as, Delete]", fab(a));
        choose(1);
        assertEquals("com.whatsapp", nextStarted().getPackage());
        fab(a);
        choose(3);
        press(DialogAction.POSITIVE);
        assertFalse(new File(appDir, "b.png").exists());
        pager(a).setCurrentItem(0);
        assertEquals("[Save, Share, Repost on WhatsApp, Set as]", fab(a));
        choose(3);
        assertEquals("a.png", nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getLastPathSegment());
    }

    @Test
    public void savingASavedImageKeepsItsBytesAndRow() throws Exception {
        long size = image(appDir, "s.png", 1000).length();
        MainActivity m = startMain();
        shadowOf(openSaved(ShowImageActivity.class, m, 0, "Saved images")).clickMenuItem(R.id.action_save);
        idle();
        // The size check shows that saving a file already in the app folder leaves its bytes
        // unchanged, and s.png stays at row 0.
        assertEquals(size, new File(appDir, "s.png").length());
        assertEquals("s.png", tap(m, 2, 0).getStringExtra("file_name"));
    }

    @Test
    public void videoViewerPagesTappedListAndActsOnShownVideo() throws Exception {
        // v1.mp4 at 30000 and v2.mp4 at 20000 put v2.mp4 at row 1 of tab 1. In the saved tab, row
        // 2 is s2.mp4.
        put(statusDir, 30, "v1.mp4");
        put(businessDir, 20, "v2.mp4");
        put(appDir, 3, "s.png", "s1.mp4", "s2.mp4");
        MainActivity m = startMain();
        ShowVideoActivity a = start(ShowVideoActivity.class, tap(m, 1, 1));
        assertEquals("v2.mp4", shared(a));
        assertEquals(UNSAVED, icon(a));
        assertEquals("[Save, Share, Repost on WhatsApp]", fab(a));
        choose(0);
        assertTrue(new File(appDir, "v2.mp4").exists());
        assertEquals(SAVED, icon(a));
        // Once the file is saved, Save drops out and Delete becomes item 2.
        assertEquals("[Share, Repost on WhatsApp, Delete]", fab(a));
        choose(2);
        press(DialogAction.POSITIVE);
        assertFalse(new File(appDir, "v2.mp4").exists());
        // Saved rows: s.png, s1.mp4, s2.mp4
        Activity s = openSaved(ShowVideoActivity.class, m, 2, "Saved videos");
        assertEquals("s2.mp4", shared(s));
    }

    @Test
    public void deletingInASavedViewerDropsTheFileTheDialogWasOpenedFor() throws Exception {
        // Values 4000 down to 1000 give saved rows s1.png, s2.png, v1.mp4, v2.mp4. Row 2 opens the
        // video viewer on v1.mp4 at page 0, and row 0 opens the image viewer on s1.png.
        put(appDir, 4, "s1.png", "s2.png", "v1.mp4", "v2.mp4");
        MainActivity m = startMain();
        ShowVideoActivity v = (ShowVideoActivity) openSaved(ShowVideoActivity.class, m, 2, "Saved videos");
        fab(v);
        choose(2);
        end(v, 0); // the pager moves on while the confirm dialog is open
        press(DialogAction.POSITIVE);
        // v1.mp4 is deleted even though page 1 was showing when the deletion was confirmed, and
        // the pager drops to one page.
        assertFalse(new File(appDir, "v1.mp4").exists());
        assertEquals(1, pager(v).getAdapter().getCount());
        assertEquals("v2.mp4", shared(v));
        Activity i = openSaved(ShowImageActivity.class, m, 0, "Saved images");
        fab(i);
        choose(3);
        press(DialogAction.POSITIVE);
        assertEquals(1, pager(i).getAdapter().getCount());
        assertEquals("s2.png", shared(i));
    }

    @Test
    public void viewersOpenedWithoutExtrasOrMediaOfferNothing() {
        for (Class<? extends Activity> type : new Class[] {ShowImageActivity.class, ShowVideoActivity.class}) {
            // A null intent gives no extras, so the fab and share must open no dialog and start
            // nothing.
            Activity a = start(type, null);
            a.findViewById(R.id.my_fab).performClick();
            shadowOf(a).clickMenuItem(R.id.action_share);
            assertNull(dialog());
            assertNull(nextStarted());
        }
    }

    @Test
    public void shownVideoPlaysEndMovesOnScrollingPauses() throws Exception {
        put(statusDir, 2, "v1.mp4", "v2.mp4");
        ShowVideoActivity a = start(ShowVideoActivity.class, tap(startMain(), 1, 0));
        // The tapped row's video starts at once. Ending page 0 moves to page 1 and starts it, and
        // ending the last page wraps back to page 0.
        assertTrue(player(a, 0).getVideoPath().endsWith("v1.mp4"));
        assertEquals(START, state(a, 0));
        end(a, 0);
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals(START, state(a, 1));
        end(a, 1);
        assertEquals(0, pager(a).getCurrentItem());
        assertEquals(START, state(a, 0));
        assertEquals("v1.mp4", shared(a));
        // A drag pauses the shown video, and ending the drag starts it again.
        pager(a).beginFakeDrag();
        assertEquals(PAUSE, state(a, 0));
        pager(a).endFakeDrag();
        assertEquals(START, state(a, 0));
    }

    @Test
    public void backFadesOutEveryThirdOpeningShowsInterstitial() throws Exception {
        put(statusDir, 2, "a.png", "v.mp4");
        MainActivity m = startMain();
        ShowImageActivity a = start(ShowImageActivity.class, tap(m, 0, 0));
        // Back finishes the activity with the stay enter animation and the fade_out exit
        // animation.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.stay, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        start(ShowVideoActivity.class, tap(m, 1, 0));
        // Two viewer openings log no interstitial. The third brings the stored count to 3 and logs
        // the first line under InterstitialAd.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        start(ShowImageActivity.class, tap(m, 0, 0));
        assertEquals(3, SDApp.getInstance().getPrefs().getInt("other_screens_opened_count", 0));
        assertEquals("interstitial shown", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void pageOfFileGoneSinceListReadToastsMediaRemoved() throws Exception {
        // Values 5000 down to 1000 make tab 0 rows a, b, c and tab 1 rows v1, v2. Both taps are
        // taken before any file is deleted, so they point at c.png and v2.mp4.
        put(statusDir, 5, "a.png", "b.png", "c.png", "v1.mp4", "v2.mp4");
        MainActivity m = startMain();
        Intent[] taps = {tap(m, 0, 2), tap(m, 1, 1)};
        Class[] viewers = {ShowImageActivity.class, ShowVideoActivity.class};
        String[] gone = {"c.png", "v2.mp4"}, left = {"b.png", "v1.mp4"};
        for (int i = 0; i < 2; i++) {
            ActivityController<Activity> c = Robolectric.buildActivity(viewers[i], taps[i]).setup();
            idle();
            assertTrue(new File(statusDir, gone[i]).delete());
            // Rebuilt (configuration change): the gone file's restored page indexes the new list.
            c.recreate();
            idle();
            assertEquals(m.getString(R.string.sorry_this_media_removed_b_of_24h), ShadowToast.getTextOfLatestToast());
            assertEquals(left[i], shared(c.get()));
            // Opened again from the stale row: the pager clamps to the last page, no toast.
            ShadowToast.reset();
            assertEquals(left[i], shared((Activity) start(viewers[i], taps[i])));
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }
}
