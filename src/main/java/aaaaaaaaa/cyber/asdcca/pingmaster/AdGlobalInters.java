package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Process-wide interstitial holder. Every screen makes a new instance and asks at once, so the
 * loaded ad lives in static fields, as in BannerAdManager. The Google interstitial is loaded
 * first; when it fails, the MAX one is loaded instead.
 */
public class AdGlobalInters {

    private static InterstitialAd interstitialAd;
    private static MaxInterstitialAd maxInterstitialAd;
    private static boolean loading = false;
    private final Context context;
    private final Activity activity;

    public AdGlobalInters(Context context, Activity activity) {
        this.context = context.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Starts loading unless an ad is already loaded or loading.
     */
    public void loadAd() {
        try {
            if (loading || interstitialAd != null || fetchMaxInters() != null) return;
            initSdk(context);
            loading = true;
            InterstitialAd.load(context, context.getString(R.string.inters), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            loading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("inters", "Google interstitial failed, loading MAX: " + loadAdError.getMessage());
                            try {
                                withMaxSdk(context, AdGlobalInters.this::loadMaxInters);
                            } catch (Exception e) {
                                loading = false;
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    private void loadMaxInters() {
        try {
            MaxInterstitialAd ad = new MaxInterstitialAd(context.getString(R.string.max_inters), activity);
            ad.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    maxInterstitialAd = ad;
                    loading = false;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.e("inters", "MAX interstitial failed: " + error.getMessage());
                    loading = false;
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                }
            });
            ad.loadAd();
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    /**
     * Initialises the Google ads SDK once per process; InitializeStatus is the flag.
     */
    static void initSdk(Context context) {
        InitializeStatus initializeStatus = new InitializeStatus();
        if (!initializeStatus.getInit()) {
            MobileAds.initialize(context);
            initializeStatus.setInit(true);
        }
    }

    /**
     * Runs then once the MAX SDK is initialised, initialising it first when needed.
     */
    static void withMaxSdk(Context context, Runnable then) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        if (sdk.isInitialized()) {
            then.run();
        } else {
            AppLovinSdkInitializationConfiguration c = AppLovinSdkInitializationConfiguration
                    .builder(context.getString(R.string.max_sdk_key), context)
                    .setMediationProvider("max")
                    .build();
            sdk.initialize(c, configuration -> then.run());
        }
    }

    public InterstitialAd fetchAd() {
        return interstitialAd;
    }

    /**
     * Null until a MAX interstitial is ready, so callers never wait on one that is still loading.
     */
    public MaxInterstitialAd fetchMaxInters() {
        return maxInterstitialAd != null && maxInterstitialAd.isReady() ? maxInterstitialAd : null;
    }

    /**
     * Drops the ad that was shown and loads the next one, whatever load was pending.
     */
    public void clearAndReload() {
        interstitialAd = null;
        maxInterstitialAd = null;
        loading = false;
        loadAd();
    }
}
