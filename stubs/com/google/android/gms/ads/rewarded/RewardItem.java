package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a watched rewarded ad earns. */
public class RewardItem {
    RewardItem() {}
}
