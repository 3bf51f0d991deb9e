package d.a.a;

import com.afollestad.materialdialogs.DialogAction;

/**
 * Short-name class: stands for material-dialogs' DialogAction (an enum, which cannot be
 * subclassed), holding the action that was pressed.
 */
public final class b_2 {
    public final DialogAction action;

    b_2(DialogAction action) {
        this.action = action;
    }
}
