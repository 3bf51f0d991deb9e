/*
 * Sets up process-wide services before any activity starts. It initialises OneSignal notifications
 * and installs ViewPump with a Calligraphy interceptor, so inflated views default to the theme
 * font. It then publishes itself as the static instance and builds the preferences, status file
 * manager and helper that screens reach through getInstance(). The static Otto bus is shared by
 * every screen.
 */
package cyralin.statusdownloader;

import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.github.inflationx.viewpump.ViewPump;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.helper.AppHelper;
import cyralin.statusdownloader.helper.AppPreferences;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class SDApp extends MultiDexApplication {
    public static SDApp instance;
    /**
     * ThreadEnforcer.ANY allows posting and registering from any thread, and Otto delivers on the
     * posting thread, so MainActivity routes observer events through a main-looper handler first.
     */
    public static Bus eventBus = new Bus(ThreadEnforcer.ANY);

    private AppPreferences prefs;
    private StatusFileManager statusFileManager;
    private AppHelper helper;

    /**
     * Returns null until onCreate has run; the lock covers this read only, not the write in
     * onCreate.
     */
    public static synchronized SDApp getInstance() {
        return instance;
    }

    public AppHelper getHelper() {
        return helper;
    }

    public StatusFileManager getStatusFileManager() {
        return statusFileManager;
    }

    public AppPreferences getPrefs() {
        return prefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalBuilder.init();

        // Setup font
        ViewPump.Builder configBuilder = ViewPump.builder();
        configBuilder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/" + ThemeDefaults.DEFAULT_FONT)
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(configBuilder.build());

        // Assigned before the three helpers are built. A getInstance() call made while they are
        // being built returns this object, but the getters for helpers not yet created still
        // return null.
        instance = this;
        // Set any instance initialization
        prefs = new AppPreferences(this);
        statusFileManager = new StatusFileManager(this);
        helper = new AppHelper(this);
    }
}
