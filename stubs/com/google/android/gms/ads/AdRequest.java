package com.google.android.gms.ads;

/**
 * Stand-in for the Play Services ad request: it carries nothing and is sent nowhere.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
