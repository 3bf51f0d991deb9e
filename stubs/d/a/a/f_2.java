package d.a.a;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Short-name class: stands for material-dialogs 0.9.6.0's MaterialDialog, with its Builder (d_2),
 * SingleButtonCallback (m) and ListCallback (h_2), under the names the app's files use. Every call
 * is handed on to the real library.
 */
public class f_2 extends MaterialDialog {
    protected f_2(MaterialDialog.Builder builder) {
        super(builder);
    }

    public interface m {
        void a(f_2 dialog, b_2 which);
    }

    public interface h_2 {
        void a(f_2 dialog, View itemView, int position, CharSequence text);
    }

    public static class d_2 extends MaterialDialog.Builder {
        public d_2(Context context) {
            super(context);
        }

        private static MaterialDialog.SingleButtonCallback button(final m callback) {
            return (dialog, which) -> callback.a((f_2) dialog, new b_2(which));
        }

        @Override
        public MaterialDialog build() {
            return new f_2(this);
        }

        public f_2 a() {
            return (f_2) build();
        }

        public f_2 w() {
            return (f_2) show();
        }

        public d_2 x(int title) {
            title(title);
            return this;
        }

        public d_2 y(CharSequence title) {
            title(title);
            return this;
        }

        public d_2 d(int content) {
            content(content);
            return this;
        }

        public d_2 k(int itemsArray) {
            items(itemsArray);
            return this;
        }

        public d_2 m(final h_2 callback) {
            itemsCallback((dialog, itemView, position, text) ->
                    callback.a((f_2) dialog, itemView, position, text));
            return this;
        }

        public d_2 z(String medium, String regular) {
            typeface(medium, regular);
            return this;
        }

        public d_2 b(boolean cancelable) {
            cancelable(cancelable);
            return this;
        }

        public d_2 j(int iconRes) {
            iconRes(iconRes);
            return this;
        }

        public d_2 u(int text) {
            positiveText(text);
            return this;
        }

        public d_2 t(m callback) {
            onPositive(button(callback));
            return this;
        }

        public d_2 p(int text) {
            negativeText(text);
            return this;
        }

        public d_2 s(m callback) {
            onNegative(button(callback));
            return this;
        }

        public d_2 n(int text) {
            neutralText(text);
            return this;
        }

        public d_2 r(m callback) {
            onNeutral(button(callback));
            return this;
        }
    }
}
