/*
 * Handles the positive button of the delete dialog opened for a saved video, passing the stored
 * position to SavedStatusAdapter.deleteFile, which works out image or video from the path itself.
 */
package cyralin.statusdownloader.adapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class SavedVideoDeleteConfirmListener implements MaterialDialog.SingleButtonCallback {

    final SavedOptionListener optionListener;

    SavedVideoDeleteConfirmListener(SavedOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        optionListener.adapter.deleteFile(optionListener.position);
    }
}
