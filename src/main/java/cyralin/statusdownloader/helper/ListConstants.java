/*
 * List-type codes plus static helpers that menus and dialogs call directly: dp conversion, logging
 * under one tag, the guide and about dialogs, and intents that open or share the store page,
 * launch the com.whatsapp package or start a mail. Each intent helper starts its activity from the
 * given context.
 */
package cyralin.statusdownloader.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * List types shared by the three tabs, and the app-wide actions of the menus and dialogs.
 */
public final class ListConstants {
    public static final int DEFAULT_LIST_TYPE = 0;
    public static final int ALTERNATE_LIST_TYPE = 1;

    private static final String TAG = "StatusDownloader";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private ListConstants() {
    }

    public static int dpToPx(int dp) {
        // Uses the system display density: at 2.0, 16 dp gives 32 px; at 1.5, 5 dp gives 7.5,
        // rounded to 8.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void logEvent(Context context, String screen, String action) {
        Log.d(TAG, screen + ": " + action);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    /**
     * Shows how to use the app; acknowledging it stores "guide_dialog_shown", so it is no longer
     * shown at start.
     */
    public static void showGuideDialog(Context context) {
        // Only the positive button writes the flag, so cancelling leaves the guide due at the next
        // start.
        new MaterialDialog.Builder(context)
                .title(R.string.guide_dialog_title)
                .content(R.string.guide_dialog_content)
                .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
                .positiveText(R.string.got_it)
                .onPositive((dialog, which) ->
                        SDApp.getInstance().getPrefs().putBoolean("guide_dialog_shown", true))
                .show();
    }

    /**
     * Opens this app's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        // The market: scheme resolves only when a store app is installed; otherwise startActivity
        // throws ActivityNotFoundException and the same page is opened over https.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link fills the placeholder in share_app_text, and the chooser lets the user
        // pick any app that takes plain text.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app_via)));
    }

    public static void showAbout(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.about_dialog_title)
                .content(R.string.about_dialog_content)
                .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
                .positiveText(R.string.ok)
                .show();
    }

    public static void openWhatsApp(Context context) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which is the toast case.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WHATSAPP_PACKAGE);
        if (intent == null) {
            Toast.makeText(context, R.string.no_any_wa_app_found, Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent);
        }
    }

    public static void contactDeveloper(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + context.getString(R.string.developer_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));
        // With no mail app this throws; the exception is only logged, so the tap shows nothing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }
}
