package cyralin.statusdownloader.adapter;

import d.a.a.b_2;
import d.a.a.f_2;

class UnsavedDeleteConfirmListener implements f_2.m {

    final SavedOptionListener optionListener;

    UnsavedDeleteConfirmListener(SavedOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Reached from the video Delete option, and makes the same deleteFile call as the image path.
     */
    @Override
    public void a(f_2 dialog, b_2 which) {
        optionListener.adapter.deleteFile(optionListener.position);
    }
}
