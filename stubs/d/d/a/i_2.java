package d.d.a;

import com.squareup.otto.ThreadEnforcer;

/**
 * Short-name class: stands for otto's ThreadEnforcer; a is ThreadEnforcer.ANY.
 */
public final class i_2 {
    public static final ThreadEnforcer a = ThreadEnforcer.ANY;

    private i_2() {
    }
}
