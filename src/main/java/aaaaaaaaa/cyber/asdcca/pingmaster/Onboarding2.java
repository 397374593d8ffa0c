/*
 * Second onboarding screen. It shows a banner taken from the BannerAdManager singleton unless the
 * 'sub' preference is true. Both buttons then run the same interstitial-then-MainActivity flow
 * that Onboarding1 uses. The banner may still be loading, so loadBanner retries once a second
 * through tryAgainBanner until it gets one or the retry count runs out. startFinalActivity tries a
 * Google interstitial, then a MAX interstitial, then none, and stores 'skipper' as true on each
 * path that reaches MainActivity. onDestroy cancels any pending retry and clears the shared banner
 * manager.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Onboarding2 extends AppCompatActivity {
    FrameLayout adContainerView;
    /**
     * Counts the banner retry timers that have finished; loadBanner stops scheduling once it
     * reaches 10.
     */
    int secondCounter = 0;
    private AdView adView;
    InterstitialAd mInterstitialAd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;
    private MaxInterstitialAd maxInterstitialAD;
    AdGlobalInters adManager;
    /**
     * Holds the most recent retry timer so onDestroy can cancel it.
     */
    CountDownTimer retryTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_2);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        context = getApplicationContext();
        adManager = new AdGlobalInters(context, this);

        adContainerView = findViewById(R.id.ad_view_container);

        // When 'sub' is true no banner is requested, and INVISIBLE keeps the container's space in
        // the layout.
        if (!sharedPreferences.getBoolean("sub", false)) {
            loadBanner();
        } else {
            adContainerView.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (retryTimer != null) retryTimer.cancel();
            // The banner manager is cleared when this screen goes away, so its AdView is not held
            // after the screen is closed.
            BannerAdManager.getInstance().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBanner() {
        try {
            AdView banner = BannerAdManager.getInstance().getAdView();
            if(banner!=null){
                // An Android view can have only one parent, so the shared AdView is removed from
                // any earlier container before it is added here; adding it while it still has a
                // parent would throw.
                if (banner.getParent() != null)
                {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                adContainerView.addView(banner);
            }
            else if(secondCounter < 10){
                // Worked trace: the counter is raised after loadBanner returns, so each check sees
                // the old value. The onCreate call and the first ten timer calls see 0 through 9
                // and schedule again. The eleventh timer call sees 10 and stops, which gives
                // eleven one-second waits in all.
                tryAgainBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryAgainBanner() {
        try {
            // A one-second, one-shot delay. The ticks are unused. onDestroy cancels a pending one.
            retryTimer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    try {
                        loadBanner();
                        // The increment comes after loadBanner, so a retry scheduled inside that
                        // call has already checked the old count.
                        secondCounter+=1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons lead to the same flow.
     */
    public void continue1(View view) {
        try {
            startFinalActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void next_go(View view) {
        try {
            startFinalActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same ad order and navigation as Onboarding1.continue1: Google first, MAX as the fallback,
     * otherwise straight to MainActivity.
     */
    private void startFinalActivity() {
        try {
            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();

            // The Google ad takes priority whenever both fetches return non-null.
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // 'skipper' is stored before leaving, so PrivacyPage sends later launches
                        // directly to Loading.
                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding2.this, MainActivity.class));
                        Onboarding2.this.finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        // clearAndReload runs on show here, but on hide in the MAX branch.
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding2.this, MainActivity.class));
                        Onboarding2.this.finish();
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });

                mInterstitialAd.show(Onboarding2.this);
            } else if (maxInterstitialAD != null) {
                maxInterstitialAD.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {

                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // The ad manager is reset before navigating, so a new interstitial can
                        // load for later screens.
                        adManager.clearAndReload();

                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding2.this, MainActivity.class));
                        Onboarding2.this.finish();
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding2.this, MainActivity.class));
                        Onboarding2.this.finish();
                    }
                });
                // A MAX ad that is not ready is not shown; the user continues without an ad.
                if (maxInterstitialAD.isReady()) {
                    maxInterstitialAD.showAd();
                } else {
                    editor.putBoolean("skipper", true).apply();

                    startActivity(new Intent(Onboarding2.this, MainActivity.class));
                    this.finish();
                }
            } else {
                // Neither source had an ad, so the user moves on at once.
                editor.putBoolean("skipper", true).apply();

                startActivity(new Intent(Onboarding2.this, MainActivity.class));
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
