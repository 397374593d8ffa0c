package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import standin.StandIn;

/**
 * Stand-in for AppLovin MAX's MaxNativeAdLoader: no ad network here; a load answers later on the
 * main thread with an (empty) native ad view while the device has an active network and with a
 * network error when it has none.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        boolean online = StandIn.online(context);
        StandIn.later(() -> {
            if (listener == null) return;
            if (online) {
                listener.onNativeAdLoaded(new MaxNativeAdView(context), new MaxAd());
            } else {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(StandIn.NETWORK_ERROR, StandIn.NO_NETWORK));
            }
        });
    }

    /** Nothing is held for a loaded ad here, so there is nothing to release. */
    public void destroy(MaxAd ad) {
    }

    /** Drops the listener, so a load that answers after this reaches no screen. */
    public void destroy() {
        listener = null;
    }
}
