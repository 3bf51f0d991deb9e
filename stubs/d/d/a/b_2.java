package d.d.a;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Short-name class: stands for otto's Bus under the name the app's files use; i, j and l hand on
 * to post, register and unregister.
 */
public class b_2 extends Bus {
    public b_2(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    public void i(Object event) {
        post(event);
    }

    public void j(Object subscriber) {
        register(subscriber);
    }

    public void l(Object subscriber) {
        unregister(subscriber);
    }
}
