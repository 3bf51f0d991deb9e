/*
 * Runs when the delete dialog's positive button is pressed, deleting the image at the position
 * held by the ImageOptionListener that built the dialog, through that listener's adapter.
 */
package cyralin.statusdownloader.adapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/*
Delete confirmation listener for when user clicks delete
 */
class DeleteConfirmListener implements MaterialDialog.SingleButtonCallback{

    final ImageOptionListener optionListener;

    DeleteConfirmListener(ImageOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        optionListener.adapter.deleteImage(optionListener.position);
    }
}
