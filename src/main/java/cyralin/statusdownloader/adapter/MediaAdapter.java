/*
 * Shows status video files in a RecyclerView, either as list rows (viewType 0) or grid cells
 * (viewType 1), with a frame taken from each video as the thumbnail. Clicks in a holder open
 * ShowVideoActivity, save the file, or open an options dialog. OptionClickListener routes the
 * chosen option to save, share, WhatsApp share or a confirmed delete. All saving, deleting and
 * saved-state checks go through the app-wide StatusFileManager, keyed by file name. The context
 * must be an Activity, because the click, share and dialog paths cast it to one.
 */
package cyralin.statusdownloader.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cyralin.statusdownloader.SDApp;
import cyralin.statusdownloader.activity.ShowVideoActivity;
import cyralin.statusdownloader.data.StatusFileManager;
import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    /**
     * Must be an Activity: it is cast to Activity for transitions, ShareCompat and the isFinishing
     * check.
     */
    Context context;

    /**
     * Held by reference, not copied; updateFiles clears and refills it, so the caller's list
     * changes too and must be mutable.
     */
    private List<File> files;
    /**
     * Fixed for the adapter's life: 0 selects list rows, 1 selects grid cells, and every layout,
     * binding and click choice branches on it.
     */
    private int viewType;

    public MediaAdapter(Context context, List<File> files, int viewType) {
        this.context = context;
        this.files = files;
        this.viewType = viewType;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The viewType parameter is ignored; every holder uses the adapter-wide field, so one
        // adapter never mixes layouts.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.viewType == 0 ? R.layout.image_list_row : R.layout.video_grid_list_item, parent, false);

        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder viewHolder, int i) {
        File item = files.get(i);

        // The thumbnail is a full-screen-kind frame decoded from the file on the calling thread,
        // then handed to Glide as a bitmap. Grid mode shows it in previewImage and list mode in
        // circlePreview.
        Glide.with(context)
                .load(ThumbnailUtils.createVideoThumbnail(item.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND))
                .into(viewType == 1 ? viewHolder.previewImage : viewHolder.circlePreview);

        if (viewType == 0) {
            viewHolder.titleText.setText(context.getString(R.string.type_video));

            // The save icon and its background read the same isSaved check: a check mark on a
            // coloured circle once a file with this name exists in the app folder.
            viewHolder.saveButton.setImageResource(SDApp.getInstance().getStatusFileManager().isSaved(item.getName()) ? R.drawable.ic_check : R.drawable.ic_save);
            viewHolder.saveLayout.setBackgroundResource(SDApp.getInstance().getStatusFileManager().isSaved(item.getName()) ? R.drawable.circular_btn_bg_colored : R.drawable.circular_btn_bg);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Only the views of the current mode are looked up; the other mode's fields stay null, so any
     * code touching them must check viewType first.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout itemLayout;

        public ImageView previewImage;
        public ImageButton moreButton;

        public CircleImageView circlePreview;
        public TextView titleText;

        public ImageButton saveButton;
        public ImageButton useButton;

        private LinearLayout saveLayout;

        public MediaViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item);

            // Grid Layout Items
            if (MediaAdapter.this.viewType == 1) {
                // In grid mode the whole preview opens the video, and the more button opens the
                // options dialog.
                previewImage = view.findViewById(R.id.preview_image);
                moreButton = view.findViewById(R.id.more_options);

                previewImage.setOnClickListener(this);
                moreButton.setOnClickListener(this);
            }

            // List Layout Items
            if (MediaAdapter.this.viewType == 0) {
                // In list mode the row opens the video, the save button copies the file at once,
                // and the use button opens the options dialog.
                circlePreview = view.findViewById(R.id.circle_preview_image);
                titleText = view.findViewById(R.id.title);
                saveButton = view.findViewById(R.id.save_image);
                useButton = view.findViewById(R.id.use_status);
                saveLayout = view.findViewById(R.id.save_layout);

                itemLayout.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                useButton.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // A click that arrives while getAdapterPosition() reports NO_POSITION is ignored, so files.get is never
            // called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            switch (v.getId()) {
                case R.id.more_options:
                case R.id.use_status:
                    showOptionsDialog(getAdapterPosition());
                    break;
                case R.id.item:
                case R.id.preview_image:
                    // Passes only the adapter position; the opened screen has to resolve it
                    // against its own list of the same videos.
                    Intent intent = new Intent(context, ShowVideoActivity.class);
                    intent.putExtra("position", getAdapterPosition());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.stay);
                    break;
                case R.id.save_image:
                    // Saving here does not rebind this row. The check mark only appears after the
                    // row is bound again, for example after updateFiles.
                    SDApp.getInstance().getStatusFileManager().saveFile(context, files.get(getAdapterPosition()).getName(), StatusFileManager.MediaType.VIDEO, files.get(getAdapterPosition()).getPath());
                    break;
            }

        }
    }

    final void shareToWhatsApp(int position) {
        File videoFile = new File(files.get(position).getAbsolutePath());

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videoFile);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);

        builder.setStream(uri);

        Intent shareIntent = builder.getIntent();

        shareIntent.setData(uri);
        shareIntent.setType(context.getString(R.string.share_intent_type_any_video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Limits the share to the WhatsApp package. If it is not installed, startActivity throws
        // ActivityNotFoundException and a toast replaces the chooser.
        shareIntent.setPackage("com.whatsapp");

        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            Toast.makeText(context, context.getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes only the copy in the app folder, by name. The files list is untouched;
     * StatusFileManager posts its change events only when the delete succeeds.
     */
    final void deleteItem(int position) {
        SDApp.getInstance().getStatusFileManager().deleteStatus(files.get(position).getName(), StatusFileManager.MediaType.VIDEO);
    }

    final void shareItem(int position) {
        File videoFile = new File(files.get(position).getAbsolutePath());

        Uri uri;
        // On KitKat and older a plain file URI is shared; newer versions use the FileProvider URI
        // that the read-grant flag applies to.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(videoFile);
        } else {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", videoFile);
        }

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) context);

        builder.setStream(uri);

        Intent shareIntent = builder.getIntent();

        shareIntent.setData(uri);
        shareIntent.setType(context.getString(R.string.share_intent_type_any_video));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(shareIntent);
    }

    final void saveItem(int position) {
        SDApp.getInstance().getStatusFileManager().saveFile(context, files.get(position).getName(), StatusFileManager.MediaType.VIDEO, files.get(position).getPath());
    }

    private void showOptionsDialog(final int position) {
        // A negative position is rejected before files.get is reached.
        if (position < 0) return;

        // Showing a dialog on a finishing Activity can fail, so the dialog is skipped there.
        if (((Activity) context).isFinishing()) return;

        // The saved state is read once here and fixes both the item array and how
        // OptionClickListener maps the picked index.
        boolean saved = SDApp.getInstance().getStatusFileManager().isSaved(files.get(position).getName());

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                .title(R.string.use_status_dialog_title)
                .items(saved ? R.array.use_status_options_for_saved_videos : R.array.use_status_options_for_videos)
                .typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT)
                .itemsCallback(new OptionClickListener(this, saved, position));

        dialogBuilder.show();
    }

    /**
     * The index mapping depends on item order in the two string arrays. For a saved video 0
     * shares, 1 goes to WhatsApp and 2 asks before deleting. For an unsaved video 0 saves, 1
     * shares and 2 goes to WhatsApp. Reordering an array needs the matching switch changed.
     */
    class OptionClickListener implements MaterialDialog.ListCallback {
        final boolean saved;
        final int position;
        final MediaAdapter adapter;

        OptionClickListener(MediaAdapter adapter, boolean saved, int position) {
            this.adapter = adapter;
            this.saved = saved;
            this.position = position;
        }

        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            if (saved) {
                switch (which) {
                    case 0:
                        adapter.shareItem(position);
                        break;
                    case 1:
                        adapter.shareToWhatsApp(position);
                        break;
                    case 2:
                        // Deletion waits for this second dialog; cancelling it or tapping Cancel
                        // does nothing.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(adapter.context);

                        builder.title(adapter.context.getString(R.string.delete_dialog_title));
                        builder.content(R.string.delete_dialog_content);
                        builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                        builder.cancelable(true);
                        builder.positiveText(R.string.yes);
                        builder.onPositive(new DeleteConfirmListener(this));
                        builder.negativeText(R.string.cancel);

                        MaterialDialog materialDialog = builder.build();
                        materialDialog.show();

                        break;
                }
            } else {
                switch (which) {
                    case 0:
                        adapter.saveItem(position);
                        break;
                    case 1:
                        adapter.shareItem(position);
                        break;
                    case 2:
                        adapter.shareToWhatsApp(position);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Registered only through onPositive, so it runs only for the Yes button and deletes the
         * position captured when the options dialog opened.
         */
        class DeleteConfirmListener implements MaterialDialog.SingleButtonCallback {
            final OptionClickListener listener;

            DeleteConfirmListener(OptionClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                listener.adapter.deleteItem(listener.position);
            }
        }
    }

    /**
     * The argument must not be the adapter's own list, since clearing it first would also empty
     * the source. Example: with 5 old files and 3 new ones, this reports 5 rows removed from 0,
     * then 3 inserted at 0.
     */
    public void updateFiles(ArrayList<File> files) {
        int count = this.files.size();

        this.files.clear();

        // The old count is read before clear, because afterwards the size is already 0 and the
        // removal could not be reported.
        notifyItemRangeRemoved(0, count);

        this.files.addAll(files);

        notifyItemRangeInserted(0, this.files.size());
    }
}
