package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxAd: a loaded MAX ad, with nothing in it. */
public class MaxAd {
    public MaxAd() {}
}
