package cyralin.statusdownloader.adapter;

import android.view.View;

import d.a.a.f_2;

import cyralin.statusdownloader.helper.ThemeDefaults;
import cyralin.statusdownloader.statussaver.durumindirici.durumkaydedici.R;

/*
Listener for handling option chosen for item on tapping overflow menu
 */
class ImageOptionListener implements f_2.h_2 {

    final StatusImageAdapter adapter;
    final boolean saved;
    final int position;

    ImageOptionListener(StatusImageAdapter adapter, boolean saved, int position) {
        this.adapter = adapter;
        this.saved = saved;
        this.position = position;
    }

    /**
     * which is the index into the array picked in showUseStatusDialog. Unsaved images: Save,
     * Share, WhatsApp, Set as. Saved images: Share, WhatsApp, Set as, Delete. Any other index does
     * nothing, and position is the one captured when the dialog opened.
     */
    @Override
    public void a(f_2 dialog, View itemView, int which, CharSequence text) {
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
                // Delete asks first, and the file is removed only when the confirm listener runs.
                case 3: //Delete
                    f_2.d_2 builder = new f_2.d_2(adapter.context);
                    builder.y((adapter.context.getString(R.string.delete_dialog_title)));
                    builder.d(R.string.delete_dialog_content);
                    builder.z(ThemeDefaults.TITLE_FONT, ThemeDefaults.DEFAULT_FONT);
                    builder.b(true);
                    builder.u(R.string.yes);
                    builder.t(new DeleteConfirmListener(this));
                    builder.p(R.string.cancel);
                    builder.a().show();
            }
    }
}
