/*
 * Shows a full-screen, swipeable video player over a list of video files and offers save, share,
 * repost and delete actions on the video being viewed. onCreate picks the list from the "from"
 * extra and stores it, with the selected index, in static fields that every page fragment reads.
 * Pages and activity talk through the app's event bus. Pager scroll states post start and pause
 * events to the pages, a finished video posts a go-to-next event that the activity turns into a
 * page change, and a video-saved event refreshes the toolbar bookmark icon. Each subscriber
 * registers in onResume and unregisters in onPause, so only resumed objects get events.
 */
package cyralin.statusdownloader.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.squareup.otto.Subscribe;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.helper.GoToNextVideoEvent;
import cyralin.statusdownloader.helper.ColoredTitleSpan;
import cyralin.statusdownloader.helper.FragmentStatePagerBase;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.helper.PauseVideoEvent;
import cyralin.statusdownloader.helper.StartVideoEvent;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.helper.VideoSavedEvent;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;
import cyralin.statusdownloader.view.HackyViewPager;

/**
 * The static fields currentIndex and videoFiles are shared with every VideoPageFragment, so one
 * activity's values are what all pages see.
 */
public class ShowVideoActivity extends AppCompatActivity {

    /**
     * One pager page that plays the file at its own index in the activity's static videoFiles
     * list. Its VideoView and MediaController only exist between onCreateView and onDestroyView.
     */
    public static class VideoPageFragment extends Fragment {
        /**
         * The page index goes into the arguments bundle under "num", so a fragment the framework
         * recreates still knows its index; onCreate reads it back.
         */
        static VideoPageFragment newInstance(int num) {
            VideoPageFragment f = new VideoPageFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * Index into videoFiles, compared with the activity's currentIndex to decide whether start
         * and pause events apply to this page.
         */
        private int position;
        private VideoView videoView;
        private MediaController mediaController;
        /**
         * The last value given to setUserVisibleHint. It can arrive before the view is built, so
         * onCreateView checks it to start playback.
         */
        private boolean visibleToUser = false;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to index 1, not 0.
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pager_show_video_act, container, false);

            videoView = v.findViewById(R.id.video_view);

            // mediaController is set back to null in onDestroyView, so a page whose view is built
            // again gets a fresh controller here. Otherwise the existing one is kept.
            if (mediaController == null) {
                mediaController = new MediaController(getActivity());
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
            }

            try {
                // If the list shrank since the page was made, get throws. For example, position 3
                // in a list of 3 files does this. The page then logs the error, shows a toast and
                // is returned with no video path set.
                videoView.setVideoPath(videoFiles.get(position).getAbsolutePath());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                ListConstants.logException(e);
                Toast.makeText(getActivity(), getString(R.string.sorry_this_media_removed_b_of_24h), Toast.LENGTH_SHORT).show();
            }

            // When a video ends, its controls are hidden and a GoToNextVideoEvent is posted. The
            // activity's onGoToNextVideo then moves the pager on, wrapping to the first video
            // after the last.
            videoView.setOnCompletionListener(mp -> {
                if (mediaController != null) {
                    mediaController.hide();
                }
                SDApp.eventBus.post(new GoToNextVideoEvent());
            });

            // Sizes the player to the full display in pixels. This is skipped when getActivity() is
            // null, leaving the layout's own size.
            if (getActivity() != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                // The width and height come from the default display's metrics in pixels and
                // overwrite whatever size the layout gave the player.
                params.width = displayMetrics.widthPixels;
                params.height = displayMetrics.heightPixels;
                videoView.setLayoutParams(params);
            }

            // Playback starts at once only if setUserVisibleHint already marked the page visible
            // before this view existed.
            if (visibleToUser) {
                videoView.start();
            }

            return v;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // A page that becomes hidden is paused and its controls are hidden. Becoming visible
            // does not start playback here; that comes from onCreateView or from a StartVideoEvent
            // once the pager is idle.
            visibleToUser = isVisibleToUser;
            if (!isVisibleToUser) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }

                if (mediaController != null) {
                    mediaController.hide();
                }
            }

            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public void onDestroyView() {

            // Releases the controller and drops the player reference. onCreateView then builds new
            // ones if the page's view is created again.
            if (mediaController != null) {
                mediaController.hide();
                mediaController.removeAllViews();
                mediaController = null;
            }

            // Playback is stopped only if the video is playing at this point. A paused player is
            // simply dropped.
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            if (videoView != null) {
                videoView = null;
            }

            super.onDestroyView();
        }

        @Override
        public void onPause() {

            // Unregisters here, and onResume registers again. A page only reacts to start and pause
            // events between those two calls.
            SDApp.eventBus.unregister(this);

            // Hides the controls and pauses a playing video, so leaving the screen does not keep
            // the sound going.
            if (mediaController != null) {
                mediaController.hide();
            }

            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }

            super.onPause();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Registration follows onCreateView in the lifecycle, and onDestroyView comes after
            // onPause. So videoView is set whenever this page receives an event.
            SDApp.eventBus.register(this);
        }

        @Subscribe
        public void onStartVideo(StartVideoEvent e) {
            // Restarts from the beginning when getUserVisibleHint() holds, or when this page is the
            // current one. Other pages ignore the event.
            if (getUserVisibleHint()) {
                // Seeking to 0 makes each settle of the pager replay the page from its start, not
                // resume where it was paused.
                videoView.seekTo(0);
                videoView.start();
            } else if (position == currentIndex) {
                videoView.seekTo(0);
                videoView.start();
            }
        }

        /**
         * Uses the same test as onStartVideo to choose the page: the visible-hint flag first, then
         * a match with currentIndex.
         */
        @Subscribe
        public void onPauseVideo(PauseVideoEvent e) {
            if (getUserVisibleHint()) {
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
            } else {
                if (position == currentIndex) {
                    if (mediaController != null) {
                        mediaController.hide();
                    }
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
            }
        }

    }

    /**
     * Inner class, so its methods read the activity's videoFiles list at the moment they are
     * called. Each page is a new VideoPageFragment for its index.
     */
    public class ShowVideoPagerAdapter extends FragmentStatePagerBase {
        public ShowVideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return VideoPageFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the pager shows nothing.
            return videoFiles != null ? videoFiles.size() : 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place. After
            // notifyDataSetChanged, as in deleteVideo, every page is rebuilt against the new list
            // and its new indexes.
            return POSITION_NONE;
        }
    }

    private Toolbar toolbar;
    private HackyViewPager viewPager;
    private ShowVideoPagerAdapter pagerAdapter;
    /**
     * Page to show first: the "position" extra, or an index looked up by file name when the screen
     * is opened from saved videos.
     */
    private int startPosition;
    private String fileName;
    /**
     * Source of the list: "another" lists all videos, and any other value lists the app's own
     * videos.
     */
    private String from;
    /**
     * Index of the page on screen. It is written by onPageSelected, deleteVideo and
     * advanceToNextVideo, and read by the pages and by every action on the current video.
     */
    private static int currentIndex;
    /**
     * Shared with the page fragments, which read entries by index.
     */
    private static ArrayList<File> videoFiles;

    /**
     * Stays null until onCreateOptionsMenu runs, and until then updateSaveIcon does nothing.
     */
    private Menu optionsMenu;

    private ImageButton fab;
    private LinearLayout fabLayout;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Called after setSupportActionBar, which is what gives setShowVideoTitle an action bar to
        // title.
        setShowVideoTitle();

        fabLayout = findViewById(R.id.my_fab_layout);
        fab = findViewById(R.id.my_fab);

        // Missing extras default to position 0, an empty file name and source "another". Without
        // any extras, fileName stays null.
        if (getIntent().getExtras() != null) {
            startPosition = getIntent().getExtras().getInt("position", 0);
            fileName = getIntent().getExtras().getString("file_name", "");
            from = getIntent().getExtras().getString("from", "another");
        } else {
            startPosition = 0;
            from = "another";
        }

        if (from.equals("saved")) {
            setSavedTitle();
        }

        if (from.equals("saved")) {
            // For saved videos, the tapped index is replaced by the index found for the file name.
            startPosition = SDApp.getInstance().getStatusFileManager().findVideoIndex(fileName);
        }

        currentIndex = startPosition;

        // This must run before the adapter is set, because getCount and every page read this list.
        videoFiles = from.equals("another") ? SDApp.getInstance().getStatusFileManager().listAllVideos() : SDApp.getInstance().getStatusFileManager().listAppVideos();

        pagerAdapter = new ShowVideoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // An idle pager restarts the current page's video. Any other state pauses it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    SDApp.eventBus.post(new StartVideoEvent());
                } else {
                    SDApp.eventBus.post(new PauseVideoEvent());
                }
            }

            @Override
            public void onPageSelected(int position) {
                // currentIndex is updated before the icon, and it is the index that later fab
                // clicks and toolbar actions act on.
                currentIndex = position;
                updateSaveIcon(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // The pager keeps the start page within a list that shrank since the tap, and a page it
        // does not change fires no listener, so the index is read back from the pager.
        viewPager.setCurrentItem(startPosition);
        currentIndex = viewPager.getCurrentItem();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index at click time, so a delete confirmed later still targets that
                // video.
                showUseStatusDialog(currentIndex);
            }
        });

        adView = findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Make room for the banner below the floating button
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams();
                // Once a banner has loaded, the button layout gets 16 dp of right margin and 64 dp
                // of bottom margin.
                p.setMargins(0, 0, ListConstants.dpToPx(16), ListConstants.dpToPx(64));
                fabLayout.setLayoutParams(p);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // The counter is increased before the check, so the first opening passes 1 to
        // shouldShowFor.
        SDApp.getInstance().getPrefs().putInt("other_screens_opened_count", SDApp.getInstance().getPrefs().getInt("other_screens_opened_count", 0) + 1);
        if (SDApp.getInstance().getHelper().shouldShowFor(SDApp.getInstance().getPrefs().getInt("other_screens_opened_count", 0))) {
            showInterstitialAd();
        }
    }

    /**
     * Shows the shared interstitial only if it has already loaded. Otherwise nothing happens and
     * this opening passes without an ad.
     */
    private void showInterstitialAd() {
        if (SDApp.getInstance().getHelper().getInterstitialAd().isLoaded()) {
            SDApp.getInstance().getHelper().getInterstitialAd().show();
        }
    }

    /**
     * The option list depends on whether the file is saved. Saved videos offer share, repost and
     * delete, and others offer save, share and repost. Each switch must follow the item order of
     * its string array.
     */
    private void showUseStatusDialog(final int idx) {
        // An empty list has no video to act on.
        if (videoFiles.isEmpty()) return;

        // The saved check goes by file name only.
        final boolean saved = SDApp.getInstance().getStatusFileManager().isSaved(videoFiles.get(idx).getName());

        // The dialog is only built while the activity is not finishing, since a dialog shown on a
        // closing activity has no window to attach to.
        if (!isFinishing()) {
            new MaterialDialog.Builder(ShowVideoActivity.this)
                    .title(R.string.use_status_dialog_title)
                    .items(saved ? R.array.use_status_options_for_saved_videos : R.array.use_status_options_for_videos)
                    .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (saved) {
                                switch (which) {
                                    case 0: {
                                        //share
                                        shareVideo();
                                        ListConstants.logEvent(ShowVideoActivity.this, "show_video_sc_u_status_dialog", "share_v");
                                        break;
                                    }

                                    case 1: {
                                        //repost
                                        repostToWhatsApp();
                                        ListConstants.logEvent(ShowVideoActivity.this, "show_video_sc_u_status_dialog", "repost_v");
                                        break;
                                    }

                                    case 2: {
                                        //delete
                                        new MaterialDialog.Builder(ShowVideoActivity.this)
                                                .title(getString(R.string.delete_dialog_title))
                                                .content(R.string.delete_dialog_content)
                                                .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
                                                .cancelable(true)
                                                .positiveText(R.string.yes)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // Deletes the video the dialog was opened
                                                        // for, even if the pager moved on since.
                                                        deleteVideo(idx);
                                                    }
                                                })
                                                .negativeText(R.string.cancel)
                                                .build().show();
                                        // This event is logged when the confirmation dialog opens,
                                        // before the user answers it.
                                        ListConstants.logEvent(ShowVideoActivity.this, "show_video_sc_u_status_dialog", "delete_v");
                                        break;
                                    }
                                }
                            } else {
                                switch (which) {
                                    case 0: {
                                        //save
                                        saveVideo();
                                        ListConstants.logEvent(ShowVideoActivity.this, "show_video_sc_u_status_dialog", "save_v");
                                        break;
                                    }

                                    case 1: {
                                        //share
                                        shareVideo();
                                        ListConstants.logEvent(ShowVideoActivity.this, "show_video_sc_u_status_dialog", "share_v");
                                        break;
                                    }

                                    case 2: {
                                        //repost
                                        repostToWhatsApp();
                                        ListConstants.logEvent(ShowVideoActivity.this, "show_video_sc_u_status_dialog", "repost_v");
                                        break;
                                    }
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    public void deleteVideo(int idx) {
        // Deletes by file name only, then reads the list again so the pager drops the file.
        SDApp.getInstance().getStatusFileManager().deleteStatus(videoFiles.get(idx).getName(), StatusFileManager.MediaType.VIDEO);
        // The list is read from the same source as in onCreate, so it keeps the same kind of files
        // minus the deleted one.
        videoFiles = from.equals("another") ? SDApp.getInstance().getStatusFileManager().listAllVideos() : SDApp.getInstance().getStatusFileManager().listAppVideos();
        pagerAdapter.notifyDataSetChanged();
        // The index is read back from the pager after the rebuild, since the old one may now point
        // past the shorter list.
        currentIndex = viewPager.getCurrentItem();
    }

    public void repostToWhatsApp() {
        File file = new File(videoFiles.get(currentIndex).getAbsolutePath());

        // The authority is the package name plus ".provider", and a FileProvider with that
        // authority must be declared for this to return a content URI.
        Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this, getPackageName() + ".provider", file);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(ShowVideoActivity.this);
        builder.setStream(uri);

        Intent intent = builder.getIntent();
        intent.setData(uri);
        intent.setType(getString(R.string.share_intent_type_any_video));
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Limits the intent to one package. If that package is not installed, startActivity throws
        // ActivityNotFoundException and a toast is shown.
        intent.setPackage("com.whatsapp");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    public void saveVideo() {
        // Does nothing when the list is null or empty, or when the current entry is null.
        // Otherwise it passes the file's name and path to saveFile.
        if (videoFiles != null && videoFiles.size() > 0 && videoFiles.get(currentIndex) != null) {
            SDApp.getInstance().getStatusFileManager().saveFile(ShowVideoActivity.this, videoFiles.get(currentIndex).getName(), StatusFileManager.MediaType.VIDEO, videoFiles.get(currentIndex).getPath());
        }
    }

    public void shareVideo() {
        if (videoFiles.isEmpty()) return;
        Uri uri;
        File file = new File(videoFiles.get(currentIndex).getAbsolutePath());

        // On API 19 and lower a plain file URI is shared. Newer versions get a FileProvider
        // content URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(ShowVideoActivity.this, ShowVideoActivity.this.getApplicationContext().getPackageName() + ".provider", file);
        }

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(ShowVideoActivity.this);
        builder.setStream(uri);

        Intent intent = builder.getIntent();
        intent.setData(uri);
        intent.setType(getString(R.string.share_intent_type_any_video));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }

    /**
     * Refreshes the second menu item, at index 1, with a filled bookmark for a saved file or an
     * outline for one that is not saved. It depends on the item order in menu_show_image_or_video.
     */
    private void updateSaveIcon(int position) {
        if (optionsMenu != null) {
            if (videoFiles != null && videoFiles.size() > 0) {
                optionsMenu.getItem(1).setIcon(ContextCompat.getDrawable(ShowVideoActivity.this, SDApp.getInstance().getStatusFileManager().isSaved(videoFiles.get(position).getName()) ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp));
            }
        }
    }

    private void setSavedTitle() {
        SpannableString s = new SpannableString(getString(R.string.label_videos_saved));

        // The span covers the whole string, from 0 to its length.
        s.setSpan(new ColoredTitleSpan(this, ThemeDefaults.TITLE_FONT), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(s);
        }
    }

    private void setShowVideoTitle() {
        SpannableString s = new SpannableString(getString(R.string.label_show_video));

        s.setSpan(new ColoredTitleSpan(this, ThemeDefaults.TITLE_FONT), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(s);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_image_or_video, menu);

        // Kept so updateSaveIcon can change item icons later.
        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                saveVideo();
                ListConstants.logEvent(this, "show_video_sc_toolbar", "save_v");
                break;
            case R.id.action_share:
                shareVideo();
                ListConstants.logEvent(this, "show_video_sc_toolbar", "share_v");
                break;

            case android.R.id.home:
                ListConstants.logEvent(this, "show_video_sc_toolbar", "back");
                onBackPressed();
                break;

            default:
                break;
        }
        // Returns super's result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Refreshes the icon whenever the window regains focus, such as after a dialog closes
            // or the user returns from another app.
            updateSaveIcon(currentIndex);
        }
    }

    /**
     * The icon follows currentIndex, not the index of the saved file.
     */
    @Subscribe
    public void onVideoSaved(VideoSavedEvent e) {
        updateSaveIcon(currentIndex);
    }

    @Subscribe
    public void onGoToNextVideo(GoToNextVideoEvent e) {
        advanceToNextVideo();
    }

    /**
     * Steps forward, wrapping at the end. With 3 videos, index 2 goes to 0 and index 0 goes to 1.
     * With an empty list, 0 < -1 is false, so the index becomes 0.
     */
    private void advanceToNextVideo() {
        if (currentIndex < videoFiles.size() - 1) {
            currentIndex = currentIndex + 1;
        } else {
            currentIndex = 0;
        }
        // Moving the pager drives the scroll-state listener, and its idle state posts the
        // StartVideoEvent that plays the new page.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which replaces the default transition with a stay and fade-out
        // animation.
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Registers for VideoSavedEvent and GoToNextVideoEvent only while resumed.
        SDApp.eventBus.register(this);
    }

    @Override
    protected void onPause() {
        // Unregisters first, so no bus event reaches the activity while it is pausing.
        SDApp.eventBus.unregister(this);
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Frees the banner's resources before the activity goes away.
            adView.destroy();
        }
        super.onDestroy();
    }
}
