package cyralin.statusdownloader.adapter;

import android.view.View;

import d.a.a.f_2;

import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/*
Listener for handling option chosen for item on tapping overflow menu
 */
class SavedOptionListener implements f_2.h_2 {

    final SavedStatusAdapter adapter;
    final boolean saved;
    final int position;

    SavedOptionListener(SavedStatusAdapter adapter, boolean saved, int position) {
        this.adapter = adapter;
        this.saved = saved;
        this.position = position;
    }

    /**
     * saved is true for images. Video options: Share, WhatsApp, Delete. Image options: Share,
     * WhatsApp, Set as, Delete. These indices must follow the order of the two arrays, and any
     * other index does nothing.
     */
    @Override
    public void a(f_2 dialog, View itemView, int which, CharSequence text) {
        if (!saved)
            switch (which) {
                case 0: //Share to Any app
                    adapter.shareToAnyApp(position);
                    break;
                case 1: //Share to WhatsApp
                    adapter.shareToWhatsApp(position);
                    break;
                // Videos confirm through UnsavedDeleteConfirmListener and images through
                // SavedDeleteConfirmListener. Both end in deleteFile with the captured position.
                case 2: //Delete
                    f_2.d_2 builder = new f_2.d_2(adapter.context);
                    builder.y((adapter.context.getString(R.string.delete_dialog_title)));
                    builder.d(R.string.delete_dialog_content);
                    builder.z(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                    builder.b(true);
                    builder.u(R.string.yes);
                    builder.t(new UnsavedDeleteConfirmListener(this));
                    builder.p(R.string.cancel);
                    builder.a().show();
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
                    f_2.d_2 builder = new f_2.d_2(adapter.context);
                    builder.y((adapter.context.getString(R.string.delete_dialog_title)));
                    builder.d(R.string.delete_dialog_content);
                    builder.z(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                    builder.b(true);
                    builder.u(R.string.yes);
                    builder.t(new SavedDeleteConfirmListener(this));
                    builder.p(R.string.cancel);
                    builder.a().show();
            }
    }
}
