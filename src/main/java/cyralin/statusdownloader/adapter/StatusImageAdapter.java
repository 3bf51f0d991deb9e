/*
 * Binds a list of status image files to either a row with a title, save and use-status buttons or
 * a grid tile with an overflow button, and turns taps into viewing, saving or an options dialog.
 * The mode passed at construction chooses the layout, the views each holder finds and the view
 * Glide fills. Whether a file counts as saved is asked of the shared StatusFileManager by file
 * name. That answer sets the save button's look on each bind and picks which option list and
 * branch ImageOptionListener gets.
 */
package cyralin.statusdownloader.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.activity.ShowImageActivity;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class StatusImageAdapter extends RecyclerView.Adapter<StatusImageAdapter.ImageViewHolder> {
    /**
     * Package-private so ImageOptionListener can build the delete dialog with it. It is cast to
     * Activity for transitions, the share builder and the isFinishing check, so it must be an
     * Activity.
     */
    Context context;
    /**
     * Held by reference: updateFiles clears and refills this same list, so the caller's list
     * changes along with it.
     */
    private List<File> files;
    /**
     * 0 selects the row layout with save and use-status buttons; 1 selects the grid layout with a
     * preview and an overflow button.
     */
    private int mode;

    public StatusImageAdapter(Context context, List<File> files, int mode) {
        this.context = context;
        this.files = files;
        this.mode = mode;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public RelativeLayout item;
        public ImageView previewImage;
        public CircleImageView circlePreview;
        public ImageButton moreOptions, saveButton, useStatusButton;
        public TextView title;
        private LinearLayout saveLayout;

        public ImageViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            // Only the views of the inflated layout are looked up. In mode 1 the title, save
            // button and save layout stay null; in mode 0 the preview and overflow button stay
            // null.
            if (mode == 1) {
                previewImage = view.findViewById(R.id.preview_image);
                moreOptions = view.findViewById(R.id.more_options);
                previewImage.setOnClickListener(this);
                moreOptions.setOnClickListener(this);
            }
            if (mode == 0) {
                circlePreview = view.findViewById(R.id.circle_preview_image);
                title = view.findViewById(R.id.title);
                saveButton = view.findViewById(R.id.save_image);
                useStatusButton = view.findViewById(R.id.use_status);
                saveLayout = view.findViewById(R.id.save_layout);
                item.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                useStatusButton.setOnClickListener(this);
            }
        }


        @Override
        public void onClick(View v) {
            // NO_POSITION (-1) means the holder is not bound, for example during a removal
            // animation, and files.get would throw on it.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;  //Means an invalid position
            switch (v.getId()) {
                case R.id.item:{
                    // Only the position is passed to the viewer, with no file name or path.
                    Intent i = new Intent(context, ShowImageActivity.class);
                    i.putExtra("position", getAdapterPosition());
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                }
                break;
                case R.id.preview_image:
                    Intent i = new Intent(context, ShowImageActivity.class);
                    i.putExtra("position", getAdapterPosition());
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
                case R.id.save_image:
                    // Saves directly as an IMAGE using the file's name and path. The button's
                    // saved look is set only in onBindViewHolder, so it changes when the row is
                    // rebound.
                    SDApp.getInstance().getStatusFileManager().saveFile(context, files.get(getAdapterPosition()).getName(), StatusFileManager.MediaType.IMAGE, files.get(getAdapterPosition()).getPath());
                    break;
                case R.id.more_options:
                    // The grid's overflow button and the row's use-status button open the same
                    // options dialog.
                    showUseStatusDialog(getAdapterPosition());
                    break;
                case R.id.use_status:
                    showUseStatusDialog(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Deletes by file name with the type fixed to IMAGE. It is reached only through
     * DeleteConfirmListener after the user confirms.
     */
    final void deleteImage(int i) {
        SDApp.getInstance().getStatusFileManager().deleteStatus(files.get(i).getName(), StatusFileManager.MediaType.IMAGE);
    }

    final void saveImage(int i) {
        SDApp.getInstance().getStatusFileManager().saveFile(context, files.get(i).getName(), StatusFileManager.MediaType.IMAGE, files.get(i).getPath());
    }

    /**
     * No package is set on this intent, so every app that accepts an image stream is offered. On
     * KITKAT and below a plain file Uri is used; newer releases get a FileProvider content Uri,
     * since Android 7 and later reject file Uris passed to other apps.
     */
    final void shareToAnyApp(int position) {
        File imageFileToShare = new File(files.get(position).getAbsolutePath());
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(imageFileToShare);
        } else {
            // getUriForFile throws IllegalArgumentException unless a FileProvider is declared with
            // the authority packageName + ".provider" and the file lies under one of its
            // configured paths.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFileToShare);
        }

        //Create the share intent and start the share activity
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
        builder.setStream(uri);
        Intent intent = builder.getIntent();
        intent.setData(uri);
        intent.setType(context.getString(R.string.share_intent_type_any_image)); //Set the MIME type
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * setPackage aims the intent at one package, so no chooser appears. ActivityNotFoundException,
     * thrown when that package is missing, is caught and shown as a toast.
     */
    final void shareToWhatsApp(int position) {
        File imageFileToShare = new File(files.get(position).getAbsolutePath());
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileToShare);
        //Create the share intent and start the share activity
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);
        builder.setStream(uri);
        Intent intent = builder.getIntent();
        intent.setData(uri);
        intent.setType(context.getString(R.string.share_intent_type_any_image)); //Set the MIME type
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
     * ACTION_ATTACH_DATA wrapped in a chooser lets the user pick which app applies the image, with
     * read and write grants on the content Uri.
     */
    final void setAsStatus(int position) {
        File imageFileToShare = new File(files.get(position).getAbsolutePath());
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFileToShare);

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, context.getString(R.string.share_intent_type_any_image));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("mimeType", context.getString(R.string.share_intent_type_any_image));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.set_as_sth)));
    }

    /**
     * The position < 0 check keeps files.get from being called with a negative index. The
     * isFinishing check avoids showing a window on a closing activity.
     */
    private void showUseStatusDialog(int position) {
        if (position < 0) {
            return;
        }
        if (!((Activity) context).isFinishing()) {
            // The saved state decides both the option array and the branch ImageOptionListener
            // uses, so the two must agree. A saved image gets the list with Delete, and an unsaved
            // one gets the list with Save.
            boolean savedImage = SDApp.getInstance().getStatusFileManager().isSaved(files.get(position).getName());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.use_status_dialog_title);
            builder.items(savedImage ?
                    R.array.use_status_options_for_saved_images : R.array.use_status_options_for_images);
            builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
            builder.itemsCallback(new ImageOptionListener(this, savedImage, position));
            builder.show();
        }
    }

    /**
     * Replaces the contents in place, then notifies removal of the old range followed by insertion
     * of the new one. For example, 4 old files and 6 new ones give a removal of (0,4) then an
     * insertion of (0,6). oldSize must be read before clear, or the removal would report 0 items.
     */
    public void updateFiles(ArrayList<File> images) {
        int oldSize = files.size();
        files.clear();
        notifyItemRangeRemoved(0, oldSize);
        files.addAll(images);
        notifyItemRangeInserted(0, files.size());
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int i) {

        // The target view depends on mode and matches the views the holder looked up.
        File image = files.get(i);
        Glide.with(context)
                .load(image.getAbsolutePath())
                .into(mode == 1 ? holder.previewImage : holder.circlePreview);

        if (mode == 0) {
            holder.title.setText(context.getString(R.string.type_photo));
            // The saved state is looked up by name on every bind: a saved image gets the dark-blue
            // icon on a colored circle, and an unsaved one gets the white icon on a plain circle.
            holder.saveButton.setImageResource(SDApp.getInstance().getStatusFileManager().isSaved(image.getName()) ? R.drawable.ic_save_darkblue : R.drawable.ic_save_white);
            holder.saveLayout.setBackgroundResource(SDApp.getInstance().getStatusFileManager().isSaved(image.getName()) ?
                    R.drawable.circular_btn_bg_colored :
                    R.drawable.circular_btn_bg);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // The row layout is used for mode 0 and the grid layout for any other value. viewType is
        // not read, because every item uses the same layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mode == 0 ? R.layout.image_list_row : R.layout.image_grid_list_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
