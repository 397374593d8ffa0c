/*
 * Keeps one preloaded banner AdView in a process-wide singleton so that screens can reuse it.
 * preloadBannerAd1 starts loading only when no view is held. Each load failure destroys the view
 * and tries the next of three ad units in order, and a failure of the last one drops the view.
 * getAdView hands out the view only after a load succeeded, and clear destroys it so a later
 * preload starts fresh.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdManager {

    private static BannerAdManager instance;
    private AdView adView;
    /**
     * Set by a successful load; until then getAdView returns null even though a view exists.
     */
    private boolean isLoaded = false;

    private BannerAdManager() {}

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void preloadBannerAd1(Context context, AdSize size) {
        try {
            // A held view, loaded or still loading, blocks a new preload; clear or a failure of
            // the last unit makes adView null again.
            if (adView != null) return;
            // The application context keeps the cached view from holding on to the activity that
            // asked for it.
            adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId(context.getResources().getString(R.string.banner));
            adView.setAdSize(size);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    isLoaded = true;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError){
                    // Falls back to the second unit, whose view replaces the failed one.
                    adView.destroy();
                    preloadBannerAd2(context, size);
                }
            });

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preloadBannerAd2(Context context, AdSize size) {
        try {

            // Overwrites adView without destroying the old one, because the failure callback that
            // leads here has destroyed it already.
            adView = new AdView(context.getApplicationContext());
            adView.setAdUnitId(context.getResources().getString(R.string.BannerAdPlus));
            adView.setAdSize(size);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    isLoaded = true;
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError){
                    adView.destroy();
                    preloadBannerAd3(context, size);
                }
            });
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last unit in the chain; its failure ends the retries instead of calling another unit.
     */
    public void preloadBannerAd3(Context context, AdSize size) {
       try {

           adView = new AdView(context.getApplicationContext());
           adView.setAdUnitId(context.getResources().getString(R.string.bannerBK));
           adView.setAdSize(size);

           AdRequest adRequest = new AdRequest.Builder().build();

           adView.setAdListener(new AdListener() {
               @Override
               public void onAdLoaded() {
                   isLoaded = true;
               }

               @Override
               public void onAdFailedToLoad(LoadAdError loadAdError) {
                   // Last fallback failed: drop the view so a later preload can start over
                   isLoaded = false;
                   adView.destroy();
                   adView = null;
               }
           });

           adView.loadAd(adRequest);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    public AdView getAdView() {
        // Returns null before any load completes, after clear, and after the last unit failed.
        return isLoaded ? adView : null;
    }

    /**
     * Besides freeing the view, clearing adView is what lets preloadBannerAd1 run again.
     */
    public void clear() {
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
                isLoaded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
