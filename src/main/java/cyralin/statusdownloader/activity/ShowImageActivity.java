/*
 * Shows status images full screen in a swipeable pager and lets the user save, share, repost, set
 * as or delete the one on screen. The "from" extra picks which list is loaded from
 * StatusFileManager; that list is kept in a static field so the static page fragments can load
 * their image by index. A page-change listener keeps currentPosition in step with the pager, and
 * every action reads the image at that index. Between onResume and onPause the activity is
 * registered on the event bus, so image-saved events refresh the bookmark icon in the toolbar.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.squareup.otto.Subscribe;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.helper.ColoredTitleSpan;
import cyralin.statusdownloader.helper.FragmentStatePagerBase;
import cyralin.statusdownloader.helper.ImageSavedEvent;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.helper.ListConstants;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;
import cyralin.statusdownloader.view.HackyViewPager;

public class ShowImageActivity extends AppCompatActivity {

  private HackyViewPager viewPager;
  private ImagePagerAdapter pagerAdapter;

  /**
   * Start index from the intent; for the saved list it is replaced by a lookup of the file name.
   */
  private int position;
  private String fileName;
  /**
   * "another" loads listImages and any other value loads listAppImages; "saved" also sets the
   * subtitle and looks the start index up by file name.
   */
  private String from;
  /**
   * Static so the static ImagePageFragment can read it; it is replaced in onCreate and again after
   * each delete, and page indices point into the current list.
   */
  private static ArrayList<File> images;
  private Toolbar toolbar;
  private AdView adView;
  private ImageButton fab;
  private LinearLayout fabLayout;
  /**
   * Null until onCreateOptionsMenu runs; updateMenuIcon does nothing until then.
   */
  private Menu menu;
  /**
   * Index of the visible page, set from the pager and used by every action.
   */
  private int currentPosition;

  /**
   * Shows the interstitial only if it has already loaded; no load is requested here.
   */
  private void maybeShowInterstitial() {
    if (SDApp.getInstance().getHelper().getInterstitialAd().isLoaded()) {
      SDApp.getInstance().getHelper().getInterstitialAd().show();
    }
  }

  /**
   * The option list differs by saved state, so the same index means different actions: the saved
   * list has no save entry, so which 1 means repost when saved and share when not. The isFinishing
   * check stops a dialog from being shown on a closing window.
   */
  private void showUseStatusDialog(final int currentPosition) {
    // An empty list has no image to act on.
    if (images.isEmpty()) return;
    final boolean isSaved =
        SDApp.getInstance().getStatusFileManager().isSaved(images.get(currentPosition).getName());
    if (!isFinishing()) {
      new MaterialDialog.Builder(this).title(R.string.use_status_dialog_title)
          .items(isSaved ? R.array.use_status_options_for_saved_images
              : R.array.use_status_options_for_images)
          .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
          .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View v, int which,
                CharSequence text) {
              if (isSaved) {
                switch (which) {
                  case 0:
                    shareImage();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog", "share_i");
                    break;
                  case 1:
                    repostImage();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog", "repost_i");
                    break;
                  case 2:
                    setImageAs();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog",
                        "set_image_as");
                    break;
                  case 3:
                    // Deletion takes a second confirming dialog; the delete event below is logged
                    // when this dialog opens, whether or not the user confirms.
                    new MaterialDialog.Builder(ShowImageActivity.this).title(
                        ShowImageActivity.this.getString(R.string.delete_dialog_title))
                        .content(R.string.delete_dialog_content)
                        .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
                        .cancelable(true)
                        .positiveText(R.string.yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                          @Override
                          public void onClick(MaterialDialog confirmDialog, DialogAction action) {
                            deleteImage();
                          }
                        })
                        .negativeText(R.string.cancel)
                        .build()
                        .show();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog", "delete_i");
                    break;
                }
              } else {
                switch (which) {
                  case 0:
                    saveImage();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog", "save_i");
                    break;
                  case 1:
                    shareImage();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog", "share_i");
                    break;
                  case 2:
                    repostImage();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog", "repost_i");
                    break;
                  case 3:
                    setImageAs();
                    ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_u_status_dialog",
                        "set_image_as");
                    break;
                }
              }
            }
          })
          .show();
    }
  }

  private void updateMenuIcon(int currentPosition) {
    if (menu != null) {
      if (images != null && images.size() > 0) {
        // Takes the item at menu index 1 to be the save item of menu_show_image_or_video.
        MenuItem item = menu.getItem(1);
        // Icon depends on whether the current image is already saved
        item.setIcon(ContextCompat.getDrawable(this,
            SDApp.getInstance().getStatusFileManager().isSaved(images.get(currentPosition).getName())
                ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp));
      }
    }
  }

  /**
   * Sets the subtitle, leaving the title from setShowImageTitle in place.
   */
  private void setSavedImagesTitle() {
    SpannableString s = new SpannableString(getString(R.string.label_images_saved));
    s.setSpan(new ColoredTitleSpan(this, ThemeDefaults.TITLE_FONT), 0, s.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setSubtitle(s);
    }
  }

  private void setShowImageTitle() {
    SpannableString s = new SpannableString(getString(R.string.label_show_image));
    s.setSpan(new ColoredTitleSpan(this, ThemeDefaults.TITLE_FONT), 0, s.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(s);
    }
  }

  public void deleteImage() {
    // Deletes by the file name at currentPosition, so currentPosition must still point at the
    // image shown.
    SDApp.getInstance()
        .getStatusFileManager()
        .deleteStatus(images.get(currentPosition).getName(), StatusFileManager.MediaType.IMAGE);
    // The list is read again, so the pager and every action drop the deleted file.
    images = from.equals("another") ? SDApp.getInstance().getStatusFileManager().listImages()
        : SDApp.getInstance().getStatusFileManager().listAppImages();
    // Because getItemPosition returns POSITION_NONE, this rebuilds every page against the new,
    // shorter list.
    pagerAdapter.notifyDataSetChanged();
    // The pager may move back after the rebuild, for example to index 1 when the last of three
    // images is deleted, so the index is read again from the pager.
    currentPosition = viewPager.getCurrentItem();
  }

  public void repostImage() {
    File lastImageReceived = new File(images.get(currentPosition).getAbsolutePath());
    // The authority is the package name plus ".provider", which must match the FileProvider
    // declared for the app.
    Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", lastImageReceived);
    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
    builder.setStream(imageUri);
    Intent intent = builder.getIntent();
    intent.setData(imageUri);
    intent.setType(getString(R.string.share_intent_type_any_image));
    // Lets the receiving app read the content URI without its own storage permission.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Limits the share to one messaging package; if it is not installed, startActivity throws and
    // the catch shows a toast.
    intent.setPackage("com.whatsapp");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      ex.printStackTrace();
      Toast.makeText(this, getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
    }
  }

  public void saveImage() {
    // Guards against a missing list, an empty list or a null entry before saving by name and path.
    if (images != null && images.size() > 0 && images.get(currentPosition) != null) {
      SDApp.getInstance()
          .getStatusFileManager()
          .saveFile(this, images.get(currentPosition).getName(), StatusFileManager.MediaType.IMAGE,
              images.get(currentPosition).getPath());
    }
  }

  public void setImageAs() {
    File lastImageReceived = new File(images.get(currentPosition).getAbsolutePath());
    Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", lastImageReceived);
    // ACTION_ATTACH_DATA asks other apps to use the image, for example as a wallpaper or contact
    // photo, offered through a chooser.
    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setDataAndType(imageUri, getString(R.string.share_intent_type_any_image));
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra("mimeType", getString(R.string.share_intent_type_any_image));
    startActivity(Intent.createChooser(intent, getString(R.string.set_as_sth)));
  }

  public void shareImage() {
    if (images.isEmpty()) return;
    File lastImageReceived = new File(images.get(currentPosition).getAbsolutePath());
    Uri imageUri;
    // KitKat and older get a plain file URI; newer versions get a content URI from FileProvider.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      imageUri = Uri.fromFile(lastImageReceived);
    } else {
      imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",
          lastImageReceived);
    }
    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
    builder.setStream(imageUri);
    Intent intent = builder.getIntent();
    intent.setData(imageUri);
    intent.setType(getString(R.string.share_intent_type_any_image));
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(intent);
  }

  @Override protected void attachBaseContext(Context newBase) {
    // Wraps the base context so views inflated here go through ViewPump's interceptors.
    super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // Swaps in the fade-out animation after the default finish.
    overridePendingTransition(R.anim.stay, R.anim.fade_out);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_image);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    setShowImageTitle();

    fabLayout = findViewById(R.id.my_fab_layout);
    fab = findViewById(R.id.my_fab);

    if (getIntent().getExtras() != null) {
      // Get selected image index from previous screen
      position = getIntent().getExtras().getInt("position", 0);
      // Name of the file currently pointed by position
      fileName = getIntent().getExtras().getString("file_name", "");
      // With no extras, fileName stays unset and the list defaults to "another".
      from = getIntent().getExtras().getString("from", "another");
    } else {
      position = 0;
      from = "another";
    }

    if (from.equals("saved")) {
      setSavedImagesTitle();
    }

    if (from.equals("saved")) {
      // For the saved list, the position extra is ignored and the index is found by file name.
      position = SDApp.getInstance().getStatusFileManager().findImageIndex(fileName);
    }

    currentPosition = position;
    images = from.equals("another") ? SDApp.getInstance().getStatusFileManager().listImages()
        : SDApp.getInstance().getStatusFileManager().listAppImages();

    pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());

    viewPager = findViewById(R.id.view_pager);
    viewPager.setAdapter(pagerAdapter);
    // ViewPager keeps a non-empty pager's index in range, so asking for 5 with three images lands
    // on 2; reading the pager back gives the page really shown.
    viewPager.setCurrentItem(position);
    currentPosition = viewPager.getCurrentItem();

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        // Keeps the actions pointed at the page now shown and updates the bookmark icon for it.
        currentPosition = position;
        updateMenuIcon(position);
      }
    });

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showUseStatusDialog(currentPosition);
        ListConstants.logEvent(ShowImageActivity.this, "show_image_sc", "u_status_dialog");
      }
    });

    adView = findViewById(R.id.ad_view);
    final AdRequest adRequest = new AdRequest.Builder().build();

    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
      }

      @Override
      public void onAdLeftApplication() {
      }

      @Override
      public void onAdLoaded() {
        CoordinatorLayout.LayoutParams layoutParams =
            (CoordinatorLayout.LayoutParams) fabLayout.getLayoutParams();
        // Once a banner loads, sets the button layout's margins to 16dp right and 64dp bottom.
        layoutParams.setMargins(0, 0, ListConstants.dpToPx(16), ListConstants.dpToPx(64));
        fabLayout.setLayoutParams(layoutParams);
      }

      @Override
      public void onAdOpened() {
      }
    });

    // Counts each opening of this screen in the shared prefs; the helper uses the updated count to
    // decide whether to try the interstitial.
    SDApp.getInstance()
        .getPrefs()
        .putInt("other_screens_opened_count",
            SDApp.getInstance().getPrefs().getInt("other_screens_opened_count", 0) + 1);

    if (SDApp.getInstance()
        .getHelper()
        .shouldShowFor(SDApp.getInstance().getPrefs().getInt("other_screens_opened_count", 0))) {
      maybeShowInterstitial();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_show_image_or_video, menu);
    // Kept so updateMenuIcon can change the save icon later.
    this.menu = menu;
    return super.onCreateOptionsMenu(menu);
  }

  @Override protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Otto calls this only while the activity is registered, between onResume and onPause.
   */
  @Subscribe public void onImageSaved(ImageSavedEvent event) {
    updateMenuIcon(currentPosition);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_toolbar", "back");
        onBackPressed();
        break;
      case R.id.action_share:
        shareImage();
        ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_toolbar", "share_i");
        break;
      case R.id.action_save:
        saveImage();
        ListConstants.logEvent(ShowImageActivity.this, "show_image_sc_toolbar", "save_i");
        break;
    }

    // Still passes every item to the superclass, including those handled above.
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause() {
    if (adView != null) {
      adView.pause();
    }
    // Unregistered here to match the register call in onResume, so the bus never holds the
    // activity while paused.
    SDApp.eventBus.unregister(this);
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
    SDApp.eventBus.register(this);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Focus comes back after dialogs close or another app returns, which is when a save may have
    // finished, so the icon is checked again.
    if (hasFocus) {
      updateMenuIcon(currentPosition);
    }
  }

  /**
   * Pages are fresh fragments built from an index into the static list; getCount follows the
   * list's current size.
   */
  public class ImagePagerAdapter extends FragmentStatePagerBase {

    public ImagePagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override public Fragment getItem(int position) {
      return ImagePageFragment.newInstance(position);
    }

    @Override public int getCount() {
      return images != null ? images.size() : 0;
    }

    @Override public int getItemPosition(Object object) {
      // Treats every existing page as stale, so notifyDataSetChanged rebuilds them all and no page
      // shows a deleted file.
      return POSITION_NONE;
    }
  }

  /**
   * Static so the framework can recreate it; it reads images from the activity's static list.
   */
  public static class ImagePageFragment extends Fragment {

    int pageIndex;

    /**
     * The index goes into the arguments Bundle so it survives when the framework recreates the
     * fragment.
     */
    static ImagePageFragment newInstance(int num) {
      ImagePageFragment f = new ImagePageFragment();

      Bundle args = new Bundle();
      args.putInt("num", num);
      f.setArguments(args);

      return f;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Falls back to index 1 when getArguments() returns null.
      pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      View view =
          inflater.inflate(R.layout.fragment_pager_show_image_act, container, false);
      PhotoView imageView = view.findViewById(R.id.photo_view);
      try {
        // If the list has shrunk below this index, get throws; the catch logs it and shows a
        // toast, leaving the page blank.
        Glide.with(this).load(images.get(pageIndex).getAbsolutePath()).into(imageView);
      } catch (IndexOutOfBoundsException ex) {
        ex.printStackTrace();
        ListConstants.logException(ex);

        Toast.makeText(getActivity(),
            getString(R.string.sorry_this_media_removed_b_of_24h),
            Toast.LENGTH_SHORT).show();
      }
      return view;
    }
  }
}
