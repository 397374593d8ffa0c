package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the Google Mobile Ads SDK's AdRequest: no ad network here, so it carries nothing. */
public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        /** Network extras (such as a collapsible banner) mean nothing without an ad network. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
