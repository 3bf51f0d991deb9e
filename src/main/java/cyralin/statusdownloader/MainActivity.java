/*
 * Hosts the main screen: a toolbar, a ViewPager with three tabs for status images, status videos
 * and saved files, a floating options button and a banner ad. onCreate builds the pager only when
 * storage write permission is granted. Otherwise it loops between an explanation dialog and a
 * Dexter permission request. FileObservers turn finished file writes and deletes into events on
 * the shared Otto bus, handing them to the main thread through a handler first. The activity
 * subscribes to the bus only between onResume and onPause, where it also starts and stops the
 * observers and asks every list to reload.
 */
package cyralin.statusdownloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.fragments.ImagesFragment;
import cyralin.statusdownloader.fragments.SavedFragment;
import cyralin.statusdownloader.fragments.VideosFragment;
import cyralin.statusdownloader.helper.ColoredTitleSpan;
import cyralin.statusdownloader.helper.FilesListUpdateEvent;
import cyralin.statusdownloader.helper.ImagesListUpdateEvent;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.helper.ListViewTypeChangedEvent;
import cyralin.statusdownloader.helper.MediaChangedEvent;
import cyralin.statusdownloader.helper.ScrollDownEvent;
import cyralin.statusdownloader.helper.ScrollUpEvent;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.helper.VideosListUpdateEvent;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MaterialDialog permissionDialog;
    private LinearLayout fabLayout;
    private Animation showFabAnimation, hideFabAnimation;
    private AdView adView;
    /**
     * Watches the status folder, and from API 29 the business status folder as well, and schedules
     * statusChangedTask on a finished write or a delete.
     */
    private FileObserver mediaObserver;
    /**
     * From API 29 this watches a folder under StatusFileManager.storageRoot named after the app;
     * on older versions it watches the status folder. In both cases it schedules filesChangedTask
     * on a finished write or a delete.
     */
    private FileObserver statusObserver;

    /**
     * Set by a back press and cleared 2000 ms later; a second press inside that window takes the
     * exit or rate path in onBackPressed.
     */
    private boolean backPressedOnce = false;

    /**
     * Bound to the main looper because FileObserver.onEvent runs on a background thread. Posting
     * through this handler makes the bus posts, and the subscribers Otto calls on the posting
     * thread, run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Announces that the watched folder changed by posting a MediaChangedEvent.
     */
    private final Runnable filesChangedTask = new Runnable() {
        @Override
        public void run() {
            SDApp.eventBus.post(new MediaChangedEvent());
        }
    };
    /**
     * Asks both status lists to reload; it is posted once per matching file event, so a burst of
     * writes triggers one reload per event.
     */
    private final Runnable statusChangedTask = new Runnable() {
        @Override
        public void run() {
            SDApp.eventBus.post(new ImagesListUpdateEvent());
            SDApp.eventBus.post(new VideosListUpdateEvent());
        }
    };

    /**
     * Hides fab button
     */
    private void hideFab() {
        // Only a visible fab is animated out; the listener set in onCreate switches it to
        // INVISIBLE once the scale-down ends, which is the state showFab later tests for.
        if (fabLayout.getVisibility() == View.VISIBLE) {
            fabLayout.startAnimation(hideFabAnimation);
        }
    }

    /**
     * Sets the adapter & fragments for view pager
     *
     * @param viewPager the pager to set adapter on
     */
    private void setupPager(ViewPager viewPager) {
        // Fragments are added in tab order: images at 0, videos at 1, saved at 2. Each title is
        // stored at the same index, so getPageTitle(i) names getItem(i).
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ImagesFragment(),
                MainActivity.this.getString(R.string.fragment_images));
        adapter.addFragment(new VideosFragment(),
                MainActivity.this.getString(R.string.fragment_videos));
        adapter.addFragment(new SavedFragment(),
                MainActivity.this.getString(R.string.fragment_saved));
        viewPager.setAdapter(adapter);
    }

    /**
     * Shows fab button
     */
    private void showFab() {
        // Animates the fab back in only when it is not VISIBLE, that is after a completed hide;
        // the show listener keeps it VISIBLE at both the start and the end.
        if (fabLayout.getVisibility() != View.VISIBLE) {
            fabLayout.startAnimation(showFabAnimation);
        }
    }

    /**
     * Shows help dialog if not shown before
     */
    private void showGuideIfNeeded() {
        // The flag defaults to false, so a fresh install shows the guide; this method only reads
        // the flag and never writes it.
        boolean dialogShown = SDApp.getInstance().getPrefs().getBoolean("guide_dialog_shown", false);
        if (!dialogShown) {
            ListConstants.showGuideDialog(this);
        }
    }

    /**
     * Shows the rate prompt if it is ready
     */
    private void maybeRequestRating() {
        // Both the decision and the display belong to the rate prompt held by AppHelper; onCreate
        // calls this only on launches after the first.
        if (SDApp.getInstance().getHelper().getRatePrompt().shouldShow()) {
            SDApp.getInstance().getHelper().getRatePrompt().show();
        }
    }

    /**
     * Sets up tab titles in tab layout
     */
    private void setupTabTitles() {
        // Replaces each tab's label with an inflated TextView. Index 0 gets the selected colour
        // because the first page is the one shown at start; the tab listener in onCreate recolours
        // later selections. onCreate also calls this after setupWithViewPager, when the tabs built
        // from the pager exist.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView title = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_title_view, null);
            if (i == 0) {
                title.setTextColor(ContextCompat.getColor(this, R.color.tab_selected));
            } else {
                title.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
            }
            // The typeface is loaded from assets/fonts/ once for every tab rather than shared.
            title.setTypeface(Typeface.createFromAsset(getAssets(),
                    "fonts/" + ThemeDefaults.TITLE_FONT));
            if (tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(title);
            }
        }
    }

    /**
     * Set the toolbar title with custom font
     */
    private void setupToolbarTitle() {
        // The span runs from 0 to the full length with EXCLUSIVE_EXCLUSIVE, so it covers the whole
        // name but would not spread to text inserted at either edge.
        SpannableString appName = new SpannableString(getString(R.string.application_name));
        appName.setSpan(new ColoredTitleSpan(this, ThemeDefaults.TITLE_FONT),
                0, appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The action bar exists only after setSupportActionBar, so onCreate must call this after
        // installing the toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(appName);
        }
    }

    /**
     * Show rate dialog
     */
    public void showRateDialog() {
        // Check that Activity isn't finishing
        if (!isFinishing()) {
            // Stays null if the builder throws, which selects the finish() branch below.
            MaterialDialog dialog = null;
            try {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                // Set the dialog properties
                builder.title(R.string.rate_dialog_title);
                builder.content(R.string.rate_dialog_content);
                // App's default icon
                builder.iconRes(R.mipmap.ic_launcher);
                builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                builder.cancelable(true);
                builder.positiveText(R.string.rate_us);
                builder.negativeText(R.string.no_thanks);
                // Answering yes stores rate_dialog_shown, the flag onBackPressed reads so that
                // later back presses exit directly.
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SDApp.getInstance().getPrefs().putBoolean("rate_dialog_shown", true);
                        ListConstants.rateApp(MainActivity.this);
                    }
                });
                // Exit app
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining closes the whole activity, not only the dialog.
                        MainActivity.this.finish();
                    }
                });
                dialog = builder.build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Don't show if a null dialog built (because of exception)
            if (dialog != null) {
                // Check if a window is accessible
                if (dialog.getWindow() != null) {
                    // The window animation is set on the built dialog before show(). If the window
                    // is null nothing is shown and the activity stays open.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
                    dialog.show();
                }
            } else {
                // No dialog could be built, close the activity
                finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with ViewPump lets the Calligraphy interceptor configured in SDApp apply the
        // default font to every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can serve as a layout click handler; unlike showGuideIfNeeded, it shows
     * the guide whatever the stored flag says.
     */
    public void needHelp(View view) {
        ListConstants.showGuideDialog(this);
    }

    @Override
    public void onBackPressed() {
        // Trace: the first press sets the flag, shows the toast and schedules a reset after 2000
        // ms. A second press within that time exits through super if rate_dialog_shown is true.
        // Otherwise it shows the rate dialog and then sets the flag, shows the toast and schedules
        // a reset again below.
        if (backPressedOnce) {
            // Check if the rate dialog was answered before
            boolean rateDialogShown = SDApp.getInstance().getPrefs().getBoolean("rate_dialog_shown", false);
            if (rateDialogShown) {
                // Already answered, exit
                super.onBackPressed();
                return;
            } else {
                // Show rate dialog
                showRateDialog();
            }

        }
        // Set to true to show rate dialog when back was pressed again
        backPressedOnce = true;
        Toast.makeText(this, getString(R.string.click_back_again), Toast.LENGTH_SHORT).show();

        // new Handler() binds to the calling thread's looper, which here is the main thread; every
        // press schedules its own reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.backPressedOnce = false;
            }
        }, 2 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbarTitle();

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // Shared by the first check and the dialog's retry. A grant builds the pager and tabs; a
        // denial shows the explanation dialog again, so the user loops until granting or pressing
        // Cancel.
        final PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                setupPager(viewPager);
                setupTabTitles();
                showGuideIfNeeded();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                permissionDialog.show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues the system request at once; no rationale of its own is shown here.
                token.continuePermissionRequest();
            }
        };
        MaterialDialog.Builder permissionDialogBuilder = new MaterialDialog.Builder(this);
        permissionDialogBuilder.title(R.string.dialog_on_denied_permission_title);
        permissionDialogBuilder.content(R.string.dialog_on_denied_permission_content);
        permissionDialogBuilder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
        // Not cancelable, so it closes only through its OK or Cancel buttons.
        permissionDialogBuilder.cancelable(false);
        permissionDialogBuilder.positiveText(R.string.ok);
        permissionDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Requests WRITE_EXTERNAL_STORAGE through Dexter, which reports to
                // permissionListener on the calling thread.
                Dexter.withActivity(MainActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(permissionListener)
                        .onSameThread()
                        .check();
            }
        });
        permissionDialogBuilder.neutralText(R.string.cancel);
        // Cancel only closes the dialog, leaving the pager without an adapter.
        permissionDialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        });
        permissionDialog = permissionDialogBuilder.build();
        if (permissionDialog.getWindow() != null) {
            permissionDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
        }
        // Runtime permission checks exist from API 23; below that the permission is granted at
        // install, so the pager is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                setupPager(viewPager);
                setupTabTitles();
                showGuideIfNeeded();
            } else {
                permissionDialog.show();
            }
        } else {
            setupPager(viewPager);
            setupTabTitles();
            showGuideIfNeeded();
        }

        // Links the tab layout to the pager, so tab labels come from the adapter's getPageTitle
        // and tab taps switch pages.
        tabLayout.setupWithViewPager(viewPager);
        // Show the fab again on page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any page change brings the fab back, even if scrolling on the previous page had
                // hidden it.
                MainActivity.this.showFab();
            }
        });
        // Clear styling from old selected tab and set styled text for selected tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Only tabs that setupTabTitles gave a custom view are recoloured. If the lookup
                // by android.R.id.text1 finds no view, the colour stays as it is.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView textView = tabView.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_normal));
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Mirror of onTabUnselected, using the selected colour.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView textView = tabView.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.tab_selected));
                    }
                }
            }
        });

        // The animations are loaded before fabLayout is looked up; their listeners touch fabLayout
        // only while an animation runs, and by then the assignment below has run.
        showFabAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        hideFabAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        hideFabAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.fabLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The hide animation keeps the view VISIBLE while it plays; only the end callback
                // makes it INVISIBLE.
                MainActivity.this.fabLayout.setVisibility(View.VISIBLE);
            }
        });
        showFabAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.this.fabLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                MainActivity.this.fabLayout.setVisibility(View.VISIBLE);
            }
        });
        fabLayout = findViewById(R.id.my_fab_layout);
        ImageButton moreFab = findViewById(R.id.my_fab);
        moreFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this);
                builder.title(R.string.more_options_dialog);
                builder.items(R.array.more_options_dialog_items);
                builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                builder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 switches the list layout through ListViewTypeChangedEvent, 1
                        // opens the guide and 2 shares the app; any other position does nothing.
                        switch (position) {
                            case 0: {
                                SDApp.eventBus.post(new ListViewTypeChangedEvent());
                                ListConstants.logEvent(MainActivity.this,
                                        "main_screen_more_dialog", "change_list_view_type");
                                break;
                            }
                            case 1: {
                                ListConstants.showGuideDialog(MainActivity.this);
                                ListConstants.logEvent(MainActivity.this,
                                        "main_screen_more_dialog", "how_to_use_this_app");
                                break;
                            }
                            case 2: {
                                ListConstants.shareApp(MainActivity.this);
                                ListConstants.logEvent(MainActivity.this,
                                        "main_screen_more_dialog", "share_this_app");
                                break;
                            }
                        }
                    }
                });
                builder.show();
                // Logged when the dialog opens, apart from the per-item events logged on
                // selection.
                ListConstants.logEvent(MainActivity.this,
                        "main_screen", "more_dialog");
            }
        });

        // Runs after setupWithViewPager, so the tabs created from the pager receive the custom
        // title views.
        setupTabTitles();
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad finished loading; move the fab above the banner
                ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) MainActivity.this.fabLayout.getLayoutParams();
                // A right margin of 16 dp and a bottom margin of 64 dp lift the fab above the
                // banner. This runs only after an ad loads; without one, the layout's own margins
                // stay.
                params.setMargins(0, 0, ListConstants.dpToPx(16),
                        ListConstants.dpToPx(64));
                MainActivity.this.fabLayout.setLayoutParams(params);
            }
        });

        // first_launch defaults to true: the first run only clears it, and every later onCreate
        // checks whether the rate prompt should appear.
        if (!SDApp.getInstance().getPrefs().getBoolean("first_launch", true)) {
            maybeRequestRating();
        } else {
            SDApp.getInstance().getPrefs().putBoolean("first_launch", false);
        }

        // Watch the status folders for written or deleted files
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 one observer can watch a list of folders, covering both status folders;
            // older versions watch WhatsApp's status folder only.
            mediaObserver = new FileObserver(Arrays.asList(
                    new File(StatusFileManager.statusFolder),
                    new File(StatusFileManager.businessStatusFolder)), FileObserver.CLOSE_WRITE | FileObserver.DELETE) {
                @Override
                public void onEvent(int event, String path) {
                    // The exact equality means an event value carrying any bits besides
                    // CLOSE_WRITE or DELETE alone is ignored.
                    if (event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                        // onEvent runs on the observer's own thread, so the bus posts are handed
                        // to the main-thread handler.
                        handler.post(statusChangedTask);
                    }
                }
            };
        } else {
            mediaObserver = new FileObserver(StatusFileManager.statusFolder, FileObserver.CLOSE_WRITE | FileObserver.DELETE) {
                @Override
                public void onEvent(int event, String path) {
                    if (event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                        handler.post(statusChangedTask);
                    }
                }
            };
        }
        // Watching starts here in onCreate; onResume starts it again and onPause stops it.
        mediaObserver.startWatching();
        // Watch the app's own folder for written or deleted files
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The path is storageRoot joined directly to the app name, so any separator must
            // already end storageRoot.
            statusObserver = new FileObserver(new File(StatusFileManager.storageRoot + getString(R.string.app_name)), FileObserver.CLOSE_WRITE | FileObserver.DELETE) {
                @Override
                public void onEvent(int event, String path) {
                    if (event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                        handler.post(filesChangedTask);
                    }
                }
            };
        } else {
            // Before API 29 this observer also watches the status folder. A change there then
            // schedules filesChangedTask here and statusChangedTask through mediaObserver.
            statusObserver = new FileObserver(StatusFileManager.statusFolder, FileObserver.CLOSE_WRITE | FileObserver.DELETE) {
                @Override
                public void onEvent(int event, String path) {
                    if (event == FileObserver.CLOSE_WRITE || event == FileObserver.DELETE) {
                        handler.post(filesChangedTask);
                    }
                }
            };
        }
        statusObserver.startWatching();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Check whether the app runs with legacy storage
            Environment.isExternalStorageLegacy();
            Environment.isExternalStorageLegacy(new File(Environment.getExternalStorageDirectory().toString()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items this menu adds are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Both observers are stopped and set to null here, so no lifecycle call after onDestroy
        // can use them.
        mediaObserver.stopWatching();
        mediaObserver = null;
        statusObserver.stopWatching();
        statusObserver = null;
        super.onDestroy();
    }

    @Subscribe
    public void onFiles(FilesListUpdateEvent event) {
        event.getCode();
        throw null;
    }

    /**
     * The bus calls this only while the activity is registered, between onResume and onPause. A
     * ScrollDownEvent hides the fab; onShowFab shows it again on a ScrollUpEvent.
     */
    @Subscribe
    public void onHideFab(ScrollDownEvent event) {
        hideFab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action except help also logs an event under main_toolbar; all cases return super's
        // result.
        switch (item.getItemId()) {
            case R.id.action_about:
                ListConstants.showAbout(this);
                ListConstants.logEvent(MainActivity.this,
                        "main_toolbar", "about");
                break;
            case R.id.action_rate:
                ListConstants.rateApp(this);
                ListConstants.logEvent(MainActivity.this,
                        "main_toolbar", "rate_app");
                break;
            case R.id.action_share:
                ListConstants.shareApp(this);
                ListConstants.logEvent(MainActivity.this,
                        "main_toolbar", "share_app");
                break;
            case R.id.action_wa:
                ListConstants.openWhatsApp(this);
                ListConstants.logEvent(MainActivity.this,
                        "main_toolbar", "open_wa");
                break;
            case R.id.action_write_me:
                ListConstants.contactDeveloper(this);
                ListConstants.logEvent(MainActivity.this,
                        "main_toolbar", "write_me");
                break;
            case R.id.action_help:
                ListConstants.showGuideDialog(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Unregister from event bus
        SDApp.eventBus.unregister(this);
        // Stop listening to changes on status files
        mediaObserver.stopWatching();
        statusObserver.stopWatching();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Register to event bus
        SDApp.eventBus.register(this);
        // Start listening to changes on status files
        mediaObserver.startWatching();
        statusObserver.startWatching();
        // File changes made while paused were not observed, so every resume asks the images,
        // videos and saved lists to reload.
        SDApp.eventBus.post(new ImagesListUpdateEvent());
        SDApp.eventBus.post(new VideosListUpdateEvent());
        SDApp.eventBus.post(new MediaChangedEvent());
    }

    @Subscribe
    public void onShowFab(ScrollUpEvent event) {
        showFab();
    }

    /**
     * Keeps fragments and their titles in two parallel lists with matching indices; all pages are
     * created up front rather than inside getItem.
     */
    static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the added fragments throws IndexOutOfBoundsException, as in getItem.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends to both lists together, which keeps their indices aligned. setupPager adds all
         * three before setAdapter, so the count is fixed when the pager first reads it.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
