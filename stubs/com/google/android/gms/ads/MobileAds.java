package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK's MobileAds: no SDK to start, so initialising does nothing. */
public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {
    }
}
