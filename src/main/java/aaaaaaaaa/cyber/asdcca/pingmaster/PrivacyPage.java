/*
 * Entry screen that decides whether the consent step is needed. onCreate starts an interstitial
 * load through AdGlobalInters and then routes. A 'news' extra, when 'sub' is false, goes to
 * Reading; otherwise a stored 'consentgood' or 'skipper' flag goes to Loading. If neither flag is
 * set, the screen preloads a banner, requests User Messaging Platform consent info and starts a
 * five-second timer. The layout_start controls replace the prg_start spinner when the timer ends,
 * when the consent request or form load fails, or when no form is available. Agreeing, by the
 * agree button or by dismissing the consent form, stores 'consentgood' and opens Onboarding1.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PrivacyPage extends Activity {
    FrameLayout ad_view_container;
    LinearLayout loader_layout;
    RelativeLayout privacy_layout;
    boolean exitWarned = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ProgressBar prg_start;
    LinearLayout layout_start;
    private int permissionRequestCount = 0;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_page);

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All routing flags ('sub', 'consentgood', 'skipper') are read from these default
        // preferences, which the onboarding screens share.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        ad_view_container = findViewById(R.id.ad_view_container);
        loader_layout = findViewById(R.id.loader_layout);
        privacy_layout = findViewById(R.id.privacy_layout);
        prg_start = findViewById(R.id.prg_start);
        layout_start = findViewById(R.id.layout_start);

        AdGlobalInters adManager = new AdGlobalInters(getApplicationContext(), PrivacyPage.this);
        // The load starts before routing, so it also runs when this screen forwards straight to
        // Reading or Loading.
        adManager.loadAd();

        handleIntent();
    }

    private void setGoForward() {
        try {
            // Five seconds, one shot; the ticks are unused. When it ends, the start controls
            // appear even if the consent request has not answered yet, so the user is not left
            // waiting on the spinner.
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    try {
                        prg_start.setVisibility(View.GONE);
                        layout_start.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntent() {
        try {
            // Without extras the same consent routing runs as in the non-news branch below.
            if (PrivacyPage.this.getIntent().getExtras() != null) {
                // Calling equals on the constant means a missing extra, or one that is not a
                // String, simply fails the test and does not throw.
                if ("news".equals(PrivacyPage.this.getIntent().getExtras().get("news")) && !sharedPreferences.getBoolean("sub", false)) {
                    // All the original extras are passed on to Reading unchanged.
                    PrivacyPage.this.startActivity(new Intent(PrivacyPage.this, Reading.class).putExtras(PrivacyPage.this.getIntent().getExtras()));
                    finish();
                    Log.e("a", "Reading Called");
                } else {
                    Log.e("a", "Reading Called not 2");

                    try {
                        // Either flag alone skips consent: 'consentgood' is stored here on
                        // agreement, and 'skipper' is stored by the onboarding screens when they
                        // hand off to MainActivity.
                        if (sharedPreferences.getBoolean("consentgood", false) || sharedPreferences.getBoolean("skipper", false)) {
                            startActivity(new Intent(PrivacyPage.this, Loading.class));
                            finish();
                        } else {
                            // The banner preload starts first, so it can load while the consent
                            // step is on screen.
                            preLoadBanner();
                            openConsentGDPR();
                            setGoForward();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Log.e("a", "Reading Called not 1");

                try {
                    if (sharedPreferences.getBoolean("consentgood", false) || sharedPreferences.getBoolean("skipper", false)) {
                        startActivity(new Intent(PrivacyPage.this, Loading.class));
                        finish();
                    } else {
                        preLoadBanner();
                        openConsentGDPR();
                        setGoForward();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // The container still has width 0 before the first layout pass, which is the case here
        // because this runs from onCreate, so the full screen width is used instead.
        float adWidthPixels = ad_view_container.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example, 1080 px / 2.625 = 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Returns an anchored adaptive banner size for that dp width in the current orientation.
        return
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(PrivacyPage.this, adWidth);
    }

    private void preLoadBanner() {
        try {
            if (!sharedPreferences.getBoolean("sub", false)) {
                // The application context is used because the banner outlives this activity;
                // Onboarding2 later asks the same BannerAdManager singleton for its AdView.
                BannerAdManager.getInstance().preloadBannerAd1(getApplicationContext(), getAdSize());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openConsentGDPR() {
        try {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("")
                    .build();
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(PrivacyPage.this);

            // The request is asynchronous; exactly one of the two listeners below reports the
            // result later on the UI thread.
            consentInformation.requestConsentInfoUpdate(
                    PrivacyPage.this,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // If no form is available, nothing can be shown, so the start controls
                            // appear right away and the user agrees with the button.
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm();
                            } else {
                                prg_start.setVisibility(View.GONE);
                                layout_start.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError e) {
                            // On failure the user can still go on through the agree button.
                            Log.e("form", "form not available");
                            prg_start.setVisibility(View.GONE);
                            layout_start.setVisibility(View.VISIBLE);
                        }
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadForm() {
        try {
            UserMessagingPlatform.loadConsentForm(
                    PrivacyPage.this,
                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                        @Override
                        public void onConsentFormLoadSuccess(ConsentForm form) {
                            PrivacyPage.this.consentForm = form;
                            // The form is shown only when consent is REQUIRED; for any other
                            // status nothing happens here, and the five-second timer reveals the
                            // start controls.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                form.show(
                                        PrivacyPage.this,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // Every dismissal, with or without a formError, is
                                                // stored as consent and moves on to onboarding.
                                                editor.putBoolean("consentgood", true).apply();
                                                startActivity(new Intent(PrivacyPage.this, Onboarding1.class));
                                                finish();
                                            }
                                        }
                                );
                            }
                        }
                    },
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                        @Override
                        public void onConsentFormLoadFailure(FormError formError) {
                            prg_start.setVisibility(View.GONE);
                            layout_start.setVisibility(View.VISIBLE);
                        }
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same result as dismissing the consent form: the flag is stored and onboarding begins.
     */
    public void agree(View view) {
        editor.putBoolean("consentgood", true).apply();
        startActivity(new Intent(PrivacyPage.this, Onboarding1.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The second back press exits and the first only warns. exitWarned is never reset, so after
        // one warning any later press exits.
        if (exitWarned) {
            finish();
            return;
        }
        exitWarned = true;
        Toast.makeText(this, getResources().getString(R.string.pagain_exit), Toast.LENGTH_SHORT).show();
    }


    public void finishP(View view) {
        // Closes without storing any flag, so the next launch shows this screen again.
        finish();
    }

    public void openLink(View view) {
        // The catch covers the case where no app on the device can handle the ACTION_VIEW intent.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pingtool.example/privacy-policy/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
