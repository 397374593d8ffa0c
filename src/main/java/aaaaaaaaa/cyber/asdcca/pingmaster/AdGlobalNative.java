/*
 * Every instance reads and writes the same static fields, so each screen that constructs one
 * either starts a load or finds the ad a previous screen already requested. Google native is tried
 * first; its first failure switches the whole process to MAX native ads, served by one shared
 * loader. The loading flag is set before each request and cleared when that request ends or
 * throws, and it is what keeps repeated constructions from stacking requests. Screens check
 * getMAXNative to know which getters to read, and call createMAXNativeAd after showing a MAX view.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Process-wide native ad holder, like AdGlobalInters: screens make a new instance and poll it. The
 * Google native ad is loaded first; once it fails, MAX native ads are used instead.
 */
public class AdGlobalNative {

    /**
     * Set when a Google ad arrives; no method here resets it, so once set the constructor starts
     * no further load.
     */
    private static NativeAd nativeAd;
    /**
     * Becomes true on the first Google failure and is never set back here, so every later load in
     * the process goes to MAX.
     */
    private static boolean maxNative = false;
    /**
     * Built on the first MAX load and reused; its listener is attached only once, so each later
     * loadAd reports into the same static fields.
     */
    private static MaxNativeAdLoader maxLoader;
    private static MaxNativeAdView maxNativeAdView;
    private static MaxAd maxAd;
    private static boolean loading = false;
    private final Context context;

    public AdGlobalNative(Context context) {
        // The shared MAX loader, kept in a static field, is built with this context, so it holds
        // the application rather than a screen.
        this.context = context.getApplicationContext();
        // Loading starts only when nothing is loaded or loading.
        if (!loading && nativeAd == null && maxNativeAdView == null) {
            // Example: after one Google failure, maxNative is true, so a new screen with nothing
            // held goes straight to createMAXNativeAd.
            if (maxNative) {
                createMAXNativeAd();
            } else {
                loadGoogleNative();
            }
        }
    }

    private void loadGoogleNative() {
        try {
            AdGlobalInters.initSdk(context);
            loading = true;
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_unit))
                    .forNativeAd(ad -> {
                        nativeAd = ad;
                        loading = false;
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("native", "Google native failed, using MAX: " + loadAdError.getMessage());
                            // Set before createMAXNativeAd so later constructions skip Google;
                            // loading stays true across the switch because createMAXNativeAd sets
                            // it again.
                            maxNative = true;
                            createMAXNativeAd();
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    /**
     * Loads the next MAX native ad. Callers call it once they have shown the current one, which
     * is dropped here so that no other screen gets the view that is already attached.
     */
    public void createMAXNativeAd() {
        try {
            // Cleared before the request, so fetchMaxNativeAdView returns null until the next ad
            // arrives, even if that load fails.
            maxNativeAdView = null;
            maxAd = null;
            loading = true;
            // withMaxSdk runs loadMaxNative at once when the SDK is ready, otherwise from its
            // initialisation callback.
            AdGlobalInters.withMaxSdk(context, this::loadMaxNative);
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    private void loadMaxNative() {
        try {
            if (maxLoader == null) {
                maxLoader = new MaxNativeAdLoader(context.getString(R.string.max_native), context);
                maxLoader.setNativeAdListener(new MaxNativeAdListener() {
                    @Override
                    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                        maxNativeAdView = nativeAdView;
                        maxAd = ad;
                        loading = false;
                    }

                    @Override
                    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                        Log.e("native", "MAX native failed: " + error.getMessage());
                        loading = false;
                    }
                });
            }
            maxLoader.loadAd();
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    public NativeAd fetchAd() {
        return nativeAd;
    }

    public boolean getMAXNative() {
        return maxNative;
    }

    public MaxNativeAdView fetchMaxNativeAdView() {
        return maxNativeAdView;
    }

    public MaxAd fetchMaxNativeAd() {
        return maxAd;
    }
}
