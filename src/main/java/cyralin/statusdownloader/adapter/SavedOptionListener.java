package cyralin.statusdownloader.adapter;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/*
Listener for handling option chosen for item on tapping overflow menu
 */
class SavedOptionListener implements MaterialDialog.ListCallback {

    final SavedStatusAdapter adapter;
    final boolean isImage;
    final int position;

    SavedOptionListener(SavedStatusAdapter adapter, boolean isImage, int position) {
        this.adapter = adapter;
        this.isImage = isImage;
        this.position = position;
    }

    /**
     * isImage picks the option list. Video options: Share, WhatsApp, Delete. Image options: Share,
     * WhatsApp, Set as, Delete. These indices must follow the order of the two arrays, and any
     * other index does nothing.
     */
    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (!isImage)
            switch (which) {
                case 0: //Share to Any app
                    adapter.shareToAnyApp(position);
                    break;
                case 1: //Share to WhatsApp
                    adapter.shareToWhatsApp(position);
                    break;
                // Videos confirm through SavedVideoDeleteConfirmListener and images through
                // SavedImageDeleteConfirmListener. Both end in deleteFile with the captured
                // position.
                case 2: //Delete
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(adapter.context);
                    builder.title(adapter.context.getString(R.string.delete_dialog_title));
                    builder.content(R.string.delete_dialog_content);
                    builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                    builder.cancelable(true);
                    builder.positiveText(R.string.yes);
                    builder.onPositive(new SavedVideoDeleteConfirmListener(this));
                    builder.negativeText(R.string.cancel);
                    builder.build().show();
            }
        else
            switch (which) {
                case 0: //Share to Any app
                    adapter.shareToAnyApp(position);
                    break;
                case 1: //Share to WhatsApp
                    adapter.shareToWhatsApp(position);
                    break;
                case 2: //Set as
                    adapter.setAsStatus(position);
                    break;
                case 3: //Delete
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(adapter.context);
                    builder.title(adapter.context.getString(R.string.delete_dialog_title));
                    builder.content(R.string.delete_dialog_content);
                    builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                    builder.cancelable(true);
                    builder.positiveText(R.string.yes);
                    builder.onPositive(new SavedImageDeleteConfirmListener(this));
                    builder.negativeText(R.string.cancel);
                    builder.build().show();
            }
    }
}
