/*
 * Binds a list of saved status files, images and videos together, to either a compact row or a
 * grid tile, and routes taps to viewers, share intents or an options dialog. The mode passed at
 * construction decides which layout is inflated, which views each holder looks up and which
 * preview view Glide fills, so these three must agree. The per-position actions (share, set as,
 * delete) are package-private so SavedOptionListener and the delete confirm listeners can call
 * back with the position captured when the dialog opened.
 */
package cyralin.statusdownloader.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.activity.ShowImageActivity;
import cyralin.statusdownloader.activity.ShowVideoActivity;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/**
 * Adapter for saved statuses, with images and videos mixed in one list. Every place that needs the
 * kind asks isImageFile with the file path rather than storing it.
 */
public class SavedStatusAdapter extends RecyclerView.Adapter<SavedStatusAdapter.SavedViewHolder> {

    /**
     * Package-private so the option listeners can build follow-up dialogs with it. It is cast to
     * Activity for transitions, share builders and the isFinishing check, so it must be an
     * Activity.
     */
    Context context;
    /**
     * Held by reference: updateFiles clears and refills this same list, so the list given to the
     * constructor changes along with it.
     */
    private List<File> files;
    private RequestOptions requestOptions;
    /**
     * 0 selects the row layout with a title and share buttons; 1 selects the grid layout with a
     * preview and an overflow button.
     */
    private int mode;

    public SavedStatusAdapter(Context context, List<File> files, int mode) {
        this.context = context;
        this.files = files;
        this.mode = mode;
        // Built once and applied on every bind: caches both the original and the resized image on
        // disk, loads ahead of lower-priority requests and skips the fade-in animation.
        requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate();
    }

    /**
     * Inner rather than static, so it can read the adapter's mode, files and context and call its
     * share and dialog methods.
     */
    public class SavedViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public RelativeLayout item;
        ImageView videoIcon, previewImage;
        ImageButton  moreOptions, shareWhatsAppButton, shareAnyButton, useStatusButton;
        CircleImageView circlePreview;
        public TextView title;

        public SavedViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            // Only the views of the inflated layout are looked up. In mode 1 the title and share
            // buttons stay null; in mode 0 the preview, overflow button and video icon stay null.
            if (mode == 1) {
                previewImage = view.findViewById(R.id.preview_image);
                moreOptions = view.findViewById(R.id.more_options);
                videoIcon = view.findViewById(R.id.video_icon);
                previewImage.setOnClickListener(this);
                moreOptions.setOnClickListener(this);
            }
            if (mode == 0) {
                circlePreview = view.findViewById(R.id.circle_preview_image);
                title = view.findViewById(R.id.title);
                item.setOnClickListener(this);
                shareWhatsAppButton = view.findViewById(R.id.share_via_wa);
                shareAnyButton = view.findViewById(R.id.share_via_any);
                useStatusButton = view.findViewById(R.id.use_status);
                shareWhatsAppButton.setOnClickListener(this);
                shareAnyButton.setOnClickListener(this);
                useStatusButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) is returned while the holder is not bound to a position, for
            // example during a removal animation; files.get would throw on it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;  //Means an invalid position
            switch (v.getId()) {
                case R.id.item: {
                    // Image files open ShowImageActivity and all other files open
                    // ShowVideoActivity. The extras carry the position, name, absolute path and a
                    // from value of saved.
                    Intent i = new Intent(context, SDApp.getInstance().getStatusFileManager().isImageFile(files.get(getAdapterPosition()).getPath()) ? ShowImageActivity.class : ShowVideoActivity.class);
                    i.putExtra("position", getAdapterPosition());
                    i.putExtra("file_name", files.get(getAdapterPosition()).getName());
                    i.putExtra("file_path", files.get(getAdapterPosition()).getAbsolutePath());
                    i.putExtra("from", "saved");
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                }
                break;
                case R.id.preview_image:
                    Intent i = new Intent(context, SDApp.getInstance().getStatusFileManager().isImageFile(files.get(getAdapterPosition()).getPath()) ? ShowImageActivity.class : ShowVideoActivity.class);
                    i.putExtra("position", getAdapterPosition());
                    i.putExtra("file_name", files.get(getAdapterPosition()).getName());
                    i.putExtra("file_path", files.get(getAdapterPosition()).getAbsolutePath());
                    i.putExtra("from", "saved");
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
                case R.id.more_options:
                    // The grid's overflow button and the row's use-status button open the same
                    // options dialog.
                    showUseStatusDialog(getAdapterPosition());
                    break;
                case R.id.use_status:
                    showUseStatusDialog(getAdapterPosition());
                    break;
                case R.id.share_via_any:
                    shareToAnyApp(getAdapterPosition());
                    break;
                case R.id.share_via_wa:
                    // Builds the same intent as shareToWhatsApp, inline. It uses a FileProvider
                    // content Uri, a MIME type from the file kind, a read grant and the fixed
                    // target package. If that app is not installed, a toast is shown instead.
                    File imageFileToShare = new File(files.get(getAdapterPosition()).getAbsolutePath());
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileToShare);
                    //Create the share intent and start the share activity
                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
                    builder.setStream(uri);
                    Intent intent = builder.getIntent();
                    intent.setData(uri);
                    intent.setType(context.getString(SDApp.getInstance().getStatusFileManager().isImageFile(files.get(getAdapterPosition()).getPath()) ? R.string.share_intent_type_any_image : R.string.share_intent_type_any_video)); //Set the MIME type
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setPackage("com.whatsapp");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, R.string.no_any_wa_app_found, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Passes only the file name plus a media type chosen from the path: a path that isImageFile
     * accepts gives IMAGE, and any other gives VIDEO. The adapter's list is not changed here.
     */
    final void deleteFile(int position) {
        SDApp.getInstance().getStatusFileManager().deleteStatus(files.get(position).getName(), (SDApp.getInstance().getStatusFileManager().isImageFile(files.get(position).getPath())) ? StatusFileManager.MediaType.IMAGE : StatusFileManager.MediaType.VIDEO);
    }

    /**
     * setPackage aims the intent at one package, so no chooser appears. ActivityNotFoundException,
     * thrown when that package is not installed, is caught and shown as a toast.
     */
    final void shareToWhatsApp(int position) {
        File fileToShare = new File(files.get(position).getAbsolutePath());
        // getUriForFile throws IllegalArgumentException unless a FileProvider is declared with the
        // authority packageName + ".provider" and the file lies under one of its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileToShare);

        //Create the share intent and start the share activity
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
        builder.setStream(uri);
        Intent intent = builder.getIntent();
        intent.setData(uri);
        // Image files get the any-image type and all other files the any-video type, so receiving
        // apps can match on it.
        intent.setType(context.getString(SDApp.getInstance().getStatusFileManager().isImageFile(files.get(position).getPath()) ? R.string.share_intent_type_any_image : R.string.share_intent_type_any_video)); //Set the MIME type
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            //Tell the user we could not find the specified application
            Toast.makeText(context, context.getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SavedOptionListener offers this only for images, so the MIME type is fixed to images.
     * ACTION_ATTACH_DATA wrapped in a chooser lets the user pick which app applies the picture.
     */
    final void setAsStatus(int position) {
        File imageFileToShare = new File(files.get(position).getAbsolutePath());
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileToShare);

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, context.getString(R.string.share_intent_type_any_image));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Both read and write grants go with the content Uri, so the chosen app can open it
        // without storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("mimeType", context.getString(R.string.share_intent_type_any_image));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.set_as_sth)));
    }

    /**
     * No package is set on this intent, so the system offers every app that accepts the stream.
     */
    final void shareToAnyApp(int position) {
        File fileToShare = new File(files.get(position).getAbsolutePath());
        Uri uri;
        // Up to KITKAT a plain file Uri is used. Newer releases get a FileProvider content Uri,
        // since Android 7 and later reject file Uris passed to other apps.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(fileToShare);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileToShare);
        }

        //Create the share intent and start the share activity
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
        builder.setStream(uri);
        Intent intent = builder.getIntent();
        intent.setData(uri);
        intent.setType(context.getString(SDApp.getInstance().getStatusFileManager().isImageFile(files.get(position).getPath()) ? R.string.share_intent_type_any_image : R.string.share_intent_type_any_video)); //Set the MIME type
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * The listener is told whether the file is an image: images get four options, videos three.
     */
    private void showUseStatusDialog(int position) {
        // Returns on a negative position so that files.get is never called with it.
        if (position < 0) {
            return;
        }
        // Skips the dialog while the activity is finishing, since showing a window on a closing
        // activity fails.
        if (!((Activity) context).isFinishing()) {
            boolean isImage = SDApp.getInstance().getStatusFileManager().isImageFile(files.get(position).getPath());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.use_status_dialog_title);
            builder.items(isImage ?
                    R.array.use_status_options_for_saved_images : R.array.use_status_options_for_saved_videos);
            builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
            // isImage and position are captured now. The listener maps the tapped index using the
            // same isImage, so the two option arrays and its switch cases must stay in step.
            builder.itemsCallback(new SavedOptionListener(this, isImage, position));
            builder.show();
        }
    }

    /**
     * Replaces the contents in place, then notifies removal of the old range followed by insertion
     * of the new one. For example, 5 old files and 3 new ones give a removal of (0,5) then an
     * insertion of (0,3).
     */
    public void updateFiles(ArrayList<File> images) {
        int oldSize = files.size();
        files.clear();
        // oldSize is read before clear because afterwards files.size() is 0, and the removal would
        // report no items.
        notifyItemRangeRemoved(0, oldSize);
        files.addAll(images);
        notifyItemRangeInserted(0, files.size());
    }

    @Override
    public void onBindViewHolder(SavedViewHolder holder, int i) {
        File image = files.get(i);
        if (mode == 0) {
            // Row mode labels each entry photo or video; grid mode instead shows the video overlay
            // only for non-image files.
            if (SDApp.getInstance().getStatusFileManager().isImageFile(image.getPath()))
                holder.title.setText(context.getString(R.string.type_photo));
            else {
                holder.title.setText(context.getString(R.string.type_video));
            }
        } else {
            if (!SDApp.getInstance().getStatusFileManager().isImageFile(image.getPath())) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
        }
        // Glide loads the path for both kinds of file, and a local video yields a frame as its
        // preview. The target view depends on mode and matches the views the holder looked up.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(image.getAbsolutePath());
        requestBuilder.apply(requestOptions);
        requestBuilder.into(mode == 1 ? holder.previewImage : holder.circlePreview);
    }

    @Override
    public SavedViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // The row layout is used for mode 0 and the grid layout for any other value. viewType is
        // not read, because every item uses the same layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mode == 0 ? R.layout.saved_list_row : R.layout.saved_grid_list_item, parent, false);
        return new SavedViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

}
