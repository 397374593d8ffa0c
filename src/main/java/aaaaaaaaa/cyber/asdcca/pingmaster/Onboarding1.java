/*
 * First onboarding screen. screen_next moves on to Onboarding2, and continue1 tries to show an
 * interstitial before opening MainActivity. continue1 asks AdGlobalInters for a Google
 * interstitial first and falls back to an AppLovin MAX interstitial, or goes straight on if
 * neither is available. Every path in continue1 that reaches MainActivity first stores 'skipper'
 * as true, and PrivacyPage reads that flag to send later launches directly to Loading. While an ad
 * is on screen, navigation waits for the ad callbacks, so this activity stays open until the ad
 * closes or fails.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Onboarding1 extends AppCompatActivity {
    FrameLayout adContainerView;
    /**
     * The Google interstitial fetched in continue1; it is set back to null once the ad shows.
     */
    InterstitialAd mInterstitialAd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Fallback interstitial, used only when no Google ad was fetched.
     */
    private MaxInterstitialAd maxInterstitialAD;
    AdGlobalInters adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_1);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        context = getApplicationContext();
        adManager = new AdGlobalInters(context, this);
    }

    public void screen_next(View view) {
        startActivity(new Intent(this, Onboarding2.class));
        // Finishing here keeps Back on Onboarding2 from returning to this screen.
        this.finish();
    }

    public void continue1(View view) {
        try {
            // Both ads are fetched on every tap, and the Google ad wins when both are non-null.
            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();

            if (mInterstitialAd != null) {
                // The callback must be set before show(), so that dismissal and failure both lead
                // on to MainActivity.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // The flag is written before MainActivity starts, so it is already stored
                        // if the app is killed during the switch.
                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding1.this, MainActivity.class));
                        Onboarding1.this.finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // clearAndReload runs when this ad shows, but in the MAX branch it runs on
                        // hide.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failure to show still moves the user on; they are not left on this
                        // screen.
                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding1.this, MainActivity.class));
                        Onboarding1.this.finish();
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });

                mInterstitialAd.show(Onboarding1.this);

            } else if (maxInterstitialAD != null) {
                // Only the hidden and display-failed callbacks act; the load and click callbacks
                // do nothing.
                maxInterstitialAD.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {

                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        adManager.clearAndReload();

                        editor.putBoolean("skipper", true).apply();

                        startActivity(new Intent(Onboarding1.this, MainActivity.class));
                        Onboarding1.this.finish();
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

                        startActivity(new Intent(Onboarding1.this, MainActivity.class));
                        Onboarding1.this.finish();
                    }
                });

                // A MAX ad that is not ready is skipped, and the user continues as if no ad had
                // been fetched.
                if (maxInterstitialAD.isReady()) {
                    maxInterstitialAD.showAd();
                } else {
                    editor.putBoolean("skipper", true).apply();

                    startActivity(new Intent(Onboarding1.this, MainActivity.class));
                    this.finish();
                }
            } else {
                // No ad from either source, so the user goes straight on.
                editor.putBoolean("skipper", true).apply();

                startActivity(new Intent(Onboarding1.this, MainActivity.class));
                this.finish();
            }
        } catch (Exception e) {
            // If anything above throws, no navigation takes place and the user stays on this
            // screen.
            e.printStackTrace();
        }
    }

}
