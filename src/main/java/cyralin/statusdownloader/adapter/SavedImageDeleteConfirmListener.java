/*
 * Confirms deletion from a saved image's options dialog. On the positive button it calls
 * SavedStatusAdapter.deleteFile with the position captured in SavedOptionListener, and deleteFile
 * then picks the media type from the file path.
 */
package cyralin.statusdownloader.adapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/*
Delete confirmation listener for when user clicks delete
 */
class SavedImageDeleteConfirmListener implements MaterialDialog.SingleButtonCallback {

    final SavedOptionListener optionListener;

    SavedImageDeleteConfirmListener(SavedOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        optionListener.adapter.deleteFile(optionListener.position);
    }
}
