/*
 * Maps a tap in a status image's options dialog to an action on StatusImageAdapter for one list
 * position. The saved flag picks which index table applies: an unsaved image's list starts with
 * Save, while a saved image's list has no Save and ends with Delete. Delete opens a second dialog,
 * and only its confirm button reaches adapter.deleteImage through DeleteConfirmListener.
 */
package cyralin.statusdownloader.adapter;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/*
Listener for handling option chosen for item on tapping overflow menu
 */
class ImageOptionListener implements MaterialDialog.ListCallback {

    final StatusImageAdapter adapter;
    final boolean saved;
    final int position;

    ImageOptionListener(StatusImageAdapter adapter, boolean saved, int position) {
        this.adapter = adapter;
        this.saved = saved;
        this.position = position;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // which is an index into the array chosen in StatusImageAdapter.showUseStatusDialog, so
        // each case must follow that array's order. Any index above 3 falls out of the switch and
        // does nothing. For example, which = 1 shares to any app when unsaved, but shares to the
        // fixed target package when saved.
        if (!saved)
            switch (which) {
                case 0: //Save
                    adapter.saveImage(position);
                    return;
                case 1: //Share to Any app
                    adapter.shareToAnyApp(position);
                    return;
                case 2: //Share to WhatsApp
                    adapter.shareToWhatsApp(position);
                    return;
                case 3: //Set as
                    adapter.setAsStatus(position);
                    return;
            }
        else
            switch (which) {
                case 0: //Share to Any app
                    adapter.shareToAnyApp(position);
                    return;
                case 1: //Share to WhatsApp
                    adapter.shareToWhatsApp(position);
                    return;
                case 2: //Set as
                    adapter.setAsStatus(position);
                    return;
                case 3: //Delete
                    // Delete is not done at once. A cancelable yes/cancel dialog is built, and
                    // only its positive button deletes, using the adapter and position held by
                    // this listener.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(adapter.context);
                    builder.title(adapter.context.getString(R.string.delete_dialog_title));
                    builder.content(R.string.delete_dialog_content);
                    builder.typeface(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                    builder.cancelable(true);
                    builder.positiveText(R.string.yes);
                    builder.onPositive(new DeleteConfirmListener(this));
                    builder.negativeText(R.string.cancel);
                    builder.build().show();
            }
    }
}
