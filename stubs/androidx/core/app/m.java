package androidx.core.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Short-name class: stands for androidx.core's ShareCompat.IntentBuilder under the name the app's
 * files use; b = from, d = setStream, c = getIntent.
 */
public final class m {
    private final ShareCompat.IntentBuilder builder;

    private m(ShareCompat.IntentBuilder builder) {
        this.builder = builder;
    }

    public static m b(Activity activity) {
        return new m(ShareCompat.IntentBuilder.from(activity));
    }

    public m d(Uri stream) {
        builder.setStream(stream);
        return this;
    }

    public Intent c() {
        return builder.getIntent();
    }
}
