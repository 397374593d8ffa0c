/*
 * Shows the app-info screen with optional ads. onCreate builds the interstitial and native ad
 * helpers and enables the action-bar up arrow. It asks for a native ad only when the stored "sub"
 * flag is false. A missing native ad is retried once a second through retryTimer, with
 * secondCounter bounding the retries. Back presses and the up arrow both go through
 * showAdmobOnBack, which shows an interstitial if one is ready and finishes the activity once that
 * ad is dismissed or fails, or right away if no ad is available.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

public class AppInfo extends AppCompatActivity {

    private final String TAG = "MainActivity";
    RelativeLayout adContainer;
    /**
     * Counts finished native-ad retries; loadNativeAd compares it with 26 to decide between
     * another retry and hiding adContainer.
     */
    int secondCounter = 0;
    InterstitialAd mInterstitialAd;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    FrameLayout nativeAdContainer;
    Context context;
    FrameLayout frameLayout;
    AdGlobalInters adManager;
    AdGlobalNative adNative;
    /**
     * Kept in a field so onDestroy can cancel a retry that is still pending.
     */
    CountDownTimer retryTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info);

        context = getApplicationContext();

        adContainer = findViewById(R.id.adContainer);

        try {
            adManager = new AdGlobalInters(this, this);
            adNative = new AdGlobalNative(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
            nativeAdContainer = findViewById(R.id.native_ad_layout);

        }catch (Exception e){
            e.printStackTrace();
        }
        // The default is true, so a native ad is requested only when "sub" has been explicitly
        // stored as false.
        if (!sharedPreferences.getBoolean("sub", true)){
            loadNativeAd();
        }



    }
    private void loadNativeAd() {
        try {
            NativeAd nativeAd= adNative.fetchAd();
            if(nativeAd!=null){
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
                TemplateView template = findViewById(R.id.my_template);
                template.setVisibility(View.VISIBLE);
                template.setStyles(styles);
                template.setNativeAd(nativeAd);

            }else {
                // onFinish increments the counter only after loadNativeAd returns. The k-th retry
                // therefore sees k-1, so retries 1 to 26 each schedule another, and the 27th
                // retry, which sees 26, hides the container about 27 seconds after the first
                // attempt.
                if(secondCounter<26){
                    tryAgainNative();
                    Log.e("try","Try again Native");

                }else {
                    // INVISIBLE hides the ad area but keeps its space in the layout, unlike GONE.
                    adContainer.setVisibility(View.INVISIBLE);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void tryAgainNative() {
        try {
            // A one-second timer with a one-second interval fires onFinish once, so each call
            // schedules exactly one more attempt. onDestroy cancels a pending one.
            retryTimer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    try {
                        loadNativeAd();
                        secondCounter++;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Takes a View so it can serve as a click handler. It goes through onBackPressed, so it gets
     * the same interstitial-then-finish behavior as the system back key.
     */
    public void go_back(View view) {
        onBackPressed();
    }
    private void showAdmobOnBack(){
        try {
            // Closing the screen waits for the ad callbacks below. finish is called in each branch
            // only when no ad is shown.
            mInterstitialAd = adManager.fetchAd();
            if (mInterstitialAd != null) {


                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The activity closes only after the user dismisses the ad, so the ad is
                        // not cut short.
                        finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The reference is cleared once the ad is shown, and clearAndReload is
                        // called so a later back press does not reuse this ad.
                        mInterstitialAd=null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // If the ad cannot be shown, the screen still closes, so the back press is
                        // not lost.
                        finish();
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });
                mInterstitialAd.show(this);

            } else {
                finish();
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any failure while fetching or showing the ad still closes the screen.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops a pending retry from calling loadNativeAd and findViewById on a destroyed
        // activity.
        if (retryTimer != null) retryTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed is never called, so finishing depends entirely on the paths in
            // showAdmobOnBack.
            showAdmobOnBack();
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // The up arrow enabled in onCreate is routed through the same back path, so it also shows
       // the interstitial.
       if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

       return super.onOptionsItemSelected(item);
    }
}
