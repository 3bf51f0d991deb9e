package cyralin.statusdownloader.adapter;

import d.a.a.b_2;
import d.a.a.f_2;

/*
Delete confirmation listener for when user clicks delete
 */
class SavedDeleteConfirmListener implements f_2.m {

    final SavedOptionListener optionListener;

    SavedDeleteConfirmListener(SavedOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Deletes the file at the position captured when the options dialog opened. The type comes
     * from the path, and which is not checked.
     */
    @Override
    public void a(f_2 dialog, b_2 which) {
        optionListener.adapter.deleteFile(optionListener.position);
    }
}
