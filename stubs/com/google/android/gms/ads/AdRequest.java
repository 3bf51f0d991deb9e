package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdRequest (ads services are not rebuilt here): a request with no
 * settings, made by its Builder.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
