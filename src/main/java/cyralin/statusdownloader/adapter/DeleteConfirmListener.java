package cyralin.statusdownloader.adapter;

import d.a.a.b_2;
import d.a.a.f_2;

/*
Delete confirmation listener for when user clicks delete
 */
class DeleteConfirmListener implements f_2.m{

    final ImageOptionListener optionListener;

    DeleteConfirmListener(ImageOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Deletes the image at the position held by the option listener and does not look at which
     * button was pressed.
     */
    @Override
    public void a(f_2 dialog, b_2 which) {
        optionListener.adapter.deleteImage(optionListener.position);
    }
}
