package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandIn;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView: no ad network here; an empty banner view whose
 * load answers later on the main thread, loaded while the device has an active network and with a
 * network error when it has none.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        boolean online = StandIn.online(getContext());
        StandIn.later(() -> {
            if (destroyed || adListener == null) return;
            if (online) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError(StandIn.NETWORK_ERROR, StandIn.NO_NETWORK));
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
