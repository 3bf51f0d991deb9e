/*
 * Drives the main screen as a user would: startup setup, the storage permission flow handed to
 * Dexter's activity, the guide dialog, each toolbar menu action with and without an app to handle
 * it, the double-back exit with its rate dialog, the rate toast on later starts, and the button
 * layout's margins. Starts within one test share state through the app's preferences, and
 * startQuiet pre-sets the guide flag so the guide does not cover the dialog or toast being
 * checked.
 */
package cyralin.statusdownloader;

import static org.junit.Assert.*;
import static com.afollestad.materialdialogs.DialogAction.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;
import com.onesignal.OneSignal;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Field;
import java.time.Duration;
import cyralin.statusdownloader.helper.AppPreferences;
import cyralin.statusdownloader.helper.ColoredTitleSpan;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;
import io.github.inflationx.calligraphy3.TypefaceUtils;

public class MainScreenTest extends AppTestBase {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Both storage permissions are granted or denied together, while the replayed request result
     * reports WRITE alone.
     */
    private static final String[] STORAGE = {WRITE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static AppPreferences prefs() {
        return SDApp.getInstance().getPrefs();
    }

    private static MainActivity startQuiet() {
        // Setting the flag first keeps the guide from being the latest dialog, so dialog() and
        // title() see what the test itself triggers.
        prefs().putBoolean("guide_dialog_shown", true);
        return startMain();
    }

    private static String title() {
        // dialog() returns null when no MaterialDialog is showing, so this throws
        // NullPointerException in that case.
        return dialog().getTitleView().getText().toString();
    }

    private static String toast() {
        // Returns null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private static TabLayout tabs(MainActivity a) {
        return a.findViewById(R.id.tabs);
    }

    private static int tabColor(MainActivity a, int i) {
        // The custom tab view's current text colour shows whether the tab is drawn as selected or
        // normal.
        return ((TextView) tabs(a).getTabAt(i).getCustomView()).getCurrentTextColor();
    }

    private static void menu(MainActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    private static ComponentName install(String pkg, IntentFilter filter) {
        // Registers an activity named after the package plus ".Main" and gives it the filter, so
        // intents matching it resolve to that component.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
        return c;
    }

    @Test
    public void startUpSetsUpPushFontsTitleAndTabs() throws Exception {
        MainActivity activity = startQuiet();
        // OneSignal's private settings are read by reflection to confirm in-focus pushes are set
        // to appear as notifications.
        Field push = OneSignal.class.getDeclaredField("settings"), display =
                OneSignal.Builder.class.getDeclaredField("displayOption");
        push.setAccessible(true);
        display.setAccessible(true);
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, display.get(push.get(null)));
        TextView plain = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab_title_view, null);
        // assertSame relies on TypefaceUtils caching one Typeface per asset path, so sharing that
        // object proves the tab title got the default font.
        assertSame(TypefaceUtils.load(activity.getAssets(), "fonts/DejaVuSans.ttf"), plain.getTypeface());
        Spanned title = (Spanned) activity.getSupportActionBar().getTitle();
        assertEquals("Status Downloader", title.toString());
        Object span = title.getSpans(0, title.length(), ColoredTitleSpan.class)[0];
        // The title span must cover the whole title: its end minus its start equals the title
        // length.
        assertEquals(title.length(), title.getSpanEnd(span) - title.getSpanStart(span));
        int selected = app().getColor(R.color.tab_selected), normal = app().getColor(R.color.tab_normal);
        assertEquals(3, tabs(activity).getTabCount());
        assertEquals(selected, tabColor(activity, 0));
        assertEquals(normal, tabColor(activity, 1));
        ((View) tabs(activity).getTabAt(1).view).performClick();
        idle();
        assertEquals(normal, tabColor(activity, 0));
        assertEquals(selected, tabColor(activity, 1));
    }

    /** Builds the DexterActivity the app started and answers its request. */
    private static void answerDexter(boolean grant) {
        // The permission request goes through Dexter's own DexterActivity; it is built from the
        // captured intent and the system's answer is replayed on it.
        Intent intent = nextStarted();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        int code = shadowOf(dexter).getLastRequestedPermission().requestCode;
        if (grant) {
            shadowOf(app()).grantPermissions(STORAGE);
        }
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; either way Dexter must finish its
        // activity.
        dexter.onRequestPermissionsResult(code, new String[]{WRITE}, new int[]{grant ? 0 : -1});
        idle();
        assertTrue(dexter.isFinishing());
    }

    @Test
    public void storagePermissionIsExplainedAskedAndGranted() {
        // With storage denied the explanation dialog shows instead of tabs; a denial brings it
        // back, and the 3 tabs appear only after a grant.
        shadowOf(app()).denyPermissions(STORAGE);
        MainActivity activity = startQuiet();
        String explanation = str(R.string.dialog_on_denied_permission_title);
        assertEquals(explanation, title());
        press(POSITIVE);
        answerDexter(false);
        assertEquals(explanation, title());
        assertEquals(0, tabs(activity).getTabCount());
        // Once denied, a rationale is due: the app skips it and asks again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        press(POSITIVE);
        answerDexter(true);
        assertEquals(3, tabs(activity).getTabCount());

        // A fresh start denied again shows the dialog; NEUTRAL closes it without asking, leaving
        // no dialog and no tabs.
        shadowOf(app()).denyPermissions(STORAGE);
        activity = startQuiet();
        press(NEUTRAL);
        assertNull(dialog());
        assertEquals(0, tabs(activity).getTabCount());
    }

    @Test
    public void guideShowsUntilAcknowledgedAndFromHelp() {
        // The first start has no stored flag, so the guide shows; cancel() skips the positive
        // button, so the next start shows it again. After POSITIVE a start shows no dialog, while
        // the help item still opens the guide.
        startMain();
        dialog().cancel();
        startMain();
        assertEquals(str(R.string.guide_dialog_title), title());
        press(POSITIVE);
        MainActivity activity = startMain();
        assertNull(dialog());
        menu(activity, R.id.action_help);
        assertEquals(str(R.string.guide_dialog_title), title());
    }

    @Test
    public void toolbarMenuItems() {
        MainActivity activity = startQuiet();
        String pkg = activity.getPackageName();
        menu(activity, R.id.action_about);
        assertEquals(str(R.string.about_dialog_title), title());
        menu(activity, R.id.action_rate);
        // Resolution is not checked yet, so the market: intent is recorded as started even with no
        // store app.
        assertEquals("market://details?id=" + pkg, nextStarted().getDataString());

        menu(activity, R.id.action_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and type are joined so one assertion checks both.
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));

        menu(activity, R.id.action_wa);
        // With no com.whatsapp installed there is no launch intent, so nothing starts and the
        // toast appears; once a launcher activity is installed the same item starts that
        // component.
        assertNull(nextStarted());
        assertEquals(str(R.string.no_any_wa_app_found), toast());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName wa = install("com.whatsapp", launcher);
        menu(activity, R.id.action_wa);
        assertEquals(wa, nextStarted().getComponent());

        menu(activity, R.id.action_write_me);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + str(R.string.developer_email), mail.getDataString());
    }

    @Test
    public void storeAndMailFallBackWithoutTheirApps() {
        MainActivity activity = startQuiet();
        // checkActivities(true) makes a start that nothing resolves throw, as on a device; with
        // only an https browser installed, rate falls back to the web page and the mail intent
        // starts nothing.
        shadowOf(app()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        install("com.browser", web);
        menu(activity, R.id.action_rate);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                nextStarted().getDataString());
        menu(activity, R.id.action_write_me);
        assertNull(nextStarted());
    }

    @Test
    public void doubleBackAsksToRateThenRateUsStoresAndLeaves() {
        MainActivity activity = startQuiet();
        // The first press only toasts; a second one soon after opens the rate dialog. POSITIVE
        // opens the store page yet the activity stays, and a further press finishes it.
        activity.onBackPressed();
        assertEquals(str(R.string.click_back_again), toast());
        assertNull(dialog());
        activity.onBackPressed();
        assertEquals(str(R.string.rate_dialog_title), title());
        press(POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slowPressCountsAsFirstAndNoThanksCloses() {
        MainActivity activity = startQuiet();
        activity.onBackPressed();
        // Idling 2001 ms lets the first press expire, so the next press counts as a new first one
        // with no dialog; only the third opens the rate dialog, where NEGATIVE finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertNull(dialog());
        activity.onBackPressed();
        assertEquals(str(R.string.rate_dialog_title), title());
        press(NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptFromTheSecondStartUntilAnswered() {
        // The first start shows no rate toast and the second does; once rate_dialog_shown is true,
        // RatePrompt.shouldShow is false and starts stay quiet.
        startQuiet();
        assertNull(toast());
        startMain();
        assertEquals(str(R.string.rate_dialog_content), toast());
        ShadowToast.reset();
        prefs().putBoolean("rate_dialog_shown", true);
        startMain();
        assertNull(toast());
    }

    @Test
    public void loadedBannerLiftsTheFab() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                startQuiet().findViewById(R.id.my_fab_layout).getLayoutParams();
        // Margins are compared through dpToPx, so the check holds at any test density; 64 dp at
        // the bottom keeps the button layout above the banner.
        assertEquals(ListConstants.dpToPx(16), params.rightMargin);
        assertEquals(ListConstants.dpToPx(64), params.bottomMargin);
    }
}
