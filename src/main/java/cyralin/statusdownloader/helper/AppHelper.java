package cyralin.statusdownloader.helper;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Decides when the rate prompt and the interstitial ad come up, and holds both.
 */
public class AppHelper {
    /**
     * The prompt and the ad are considered on every SHOW_EVERY-th counted action or opening.
     */
    private static final int SHOW_EVERY = 3;

    private final RatePrompt ratePrompt;
    private final InterstitialAd interstitialAd;

    public AppHelper(Context context) {
        ratePrompt = new RatePrompt(context.getApplicationContext());
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public RatePrompt getRatePrompt() {
        return ratePrompt;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public boolean shouldShowFor(int count) {
        return count > 0 && count % SHOW_EVERY == 0;
    }

    /**
     * Asks the user to rate the app until the rate dialog has been answered.
     */
    public static class RatePrompt {
        private final Context context;

        RatePrompt(Context context) {
            this.context = context;
        }

        public boolean shouldShow() {
            return !SDApp.getInstance().getPrefs().getBoolean("rate_dialog_shown", false);
        }

        public void show() {
            Toast.makeText(context, R.string.rate_dialog_content, Toast.LENGTH_LONG).show();
        }
    }
}
