/*
 * Serves as the app's home screen. On creation it resets the ping-mode preferences, counts
 * launches, builds the interstitial and native ad helpers, and shows a native ad unless the stored
 * "sub" flag marks the user as subscribed. Shared preferences are the common state: "sub" gates
 * ads and the premium prompt, "ratingTimes" drives the premium prompt and the rating dialog on
 * back, and "rated" stops that dialog. Each resume queries subscription purchases through the
 * billing client and rewrites "sub". Button handlers open the feature screens; for non-subscribers
 * an interstitial is shown before the ping screen, and the agreement and rating dialogs share
 * alertDialog1.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import aaaaaaaaa.cyber.asdcca.pingmaster.hardware.HardwareTest;
import aaaaaaaaa.cyber.asdcca.pingmaster.speetesta.SpeedTestInternet;
import aaaaaaaaa.cyber.asdcca.pingmaster.wifitest.WifiTest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * adContainer is hidden rather than removed for subscribers; showNativeFirstCall, onResume and
     * updateSub all set it INVISIBLE.
     */
    RelativeLayout adContainer;
    WifiManager wifiManager;
    /**
     * alertDialog1 holds whichever dialog PrivacyDialog or backDialog created last.
     * acceptAgreement, rating_no and newRating dismiss it, so they act only on the most recent of
     * those dialogs.
     */
    AlertDialog alertDialog1, alertDialog;
    TextView  linkSpeedText, signalText, gatewayText, i4;
    AlertDialog.Builder alertDialogBuilder;
    InterstitialAd mInterstitialAd;
    Context context;
    SharedPreferences.Editor editor;
    NetworkInfo networkInfo;
    WifiInfo connectionInfo;
    AdGlobalInters adManager;
    ReviewManager manager;
    AdGlobalNative adNative;
    /**
     * nativeAdContainer receives the MAX native view; Google native ads go to the my_template view
     * instead.
     */
    FrameLayout nativeAdContainer;
    LinearLayout batteryOptiLayout;
    private MaxInterstitialAd maxInterstitialAD;
    private FirebaseAnalytics mFirebaseAnalytics;
    private final String TAG = MainActivity.class.getSimpleName();
    /////////////GDPR/////////////////
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    SharedPreferences sharedPreferences;
    int counterInterstitial = 0, secondCounter = 0;
    BillingClient billingClient;
    /**
     * Product id that updateSub looks for in the first subscription purchase the query returns; a
     * purchase without it leaves the stored "sub" flag untouched.
     */
    String BasePlan = "ping_premium";
    private MaxAd nativeAdMAX;
    /**
     * Counts one-second native ad retries and is reset to 0 whenever an ad is shown; see
     * tryAgainNative for how many retries the cap of 20 allows.
     */
    int nativeRetryCount = 0;
    /** The pending ad retry; onDestroy cancels it. */
    CountDownTimer retryTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // Must run before every other step, since they all read sharedPreferences or write through
        // the editor set up here.
        setPrefs();
        initFindViews();
        try {
            // Both ad helpers are built before loadADS reads from them. If construction throws,
            // the fields stay null, and later ad calls fail inside their own try blocks and are
            // only logged.
            adManager = new AdGlobalInters(MainActivity.this, MainActivity.this);
            adNative = new AdGlobalNative(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The launch counter is bumped before openPremiumAd reads it, so that check sees the
            // count including this launch.
            ratingCalculation();
            loadADS();
            openPremiumAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openPremiumAd() {
        try {
            // With a default of true, a missing "sub" key counts as subscribed here, so the prompt
            // appears only once a billing query has stored false. Example: ratingTimes goes from 1
            // to 2 on the second creation, which matches, and SubscriptionPremium opens one second
            // later; the third creation (3) does not match.
            if (!sharedPreferences.getBoolean("sub", true)) {
                if (sharedPreferences.getInt("ratingTimes", 0) == 2 || sharedPreferences.getInt("ratingTimes", 0) == 4 || sharedPreferences.getInt("ratingTimes", 0) == 6) {
                    // The one-second CountDownTimer serves only as a delay: onFinish runs once and
                    // onTick does nothing.
                    new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            try {
                                startActivity(new Intent(MainActivity.this, SubscriptionPremium.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadADS() {
        try {
            showNativeFirstCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFindViews() {

        try {
            // The application context, not the activity, is kept in context; updateSub builds the
            // BillingClient from it.
            context = getApplicationContext();
            adContainer = findViewById(R.id.adContainer);
            nativeAdContainer = findViewById(R.id.native_ad_layout);
            // newRating later asks this review manager for the in-app review flow.
            manager = ReviewManagerFactory.create(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hardware_test(View view) {
        startActivity(new Intent(MainActivity.this, HardwareTest.class));
    }

    private void initFirebase() {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();
                    Log.e(TAG, token);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPrefs() {

        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
            // Ping mode is forced back to mode 2 with the low-mode label on every creation,
            // overwriting any earlier choice.
            editor.putInt("pingModeNumber", 2).apply();
            editor.putString("pingMode", getResources().getString(R.string.low)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Session counting runs only while "adShow" is stored false; a missing key defaults to
        // true and skips it. Example: a stored sessions value of 1 becomes 2 and is saved. At a
        // stored 2, the next creation reaches 3, which sets "adShow" back to true and resets
        // sessions to 0.
        if (!sharedPreferences.getBoolean("adShow", true)) {
            int sessions = sharedPreferences.getInt("sessions", 0);
            sessions = sessions + 1;
            if (sessions >= 3) {
                editor.putBoolean("adShow", true).apply();
                editor.putInt("sessions", 0).apply();
            } else {
                editor.putInt("sessions", sessions).apply();
            }
        }

    }

    private void loadNativeAd() {

        try {

            // adNative decides which network fills the native slot: false takes the Google native
            // ad path, and true hands off to loadMaxNative.
            if (!adNative.getMAXNative()) {
                // fetchAd returns null while no Google native ad is ready; that case schedules a
                // one-second retry instead of waiting for a load callback.
                NativeAd admobNativeAd = adNative.fetchAd();
                if (admobNativeAd != null) {
                    // The template view is shown with a white main background. A successful fill
                    // resets the retry count, so a later failure gets a full set of retries again.
                    NativeTemplateStyle styleMax = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
                    TemplateView template = findViewById(R.id.my_template);
                    template.setVisibility(View.VISIBLE);
                    template.setStyles(styleMax);
                    template.setNativeAd(admobNativeAd);
                    nativeRetryCount = 0;
                } else {
                    if (nativeRetryCount < 20) {
                        tryAgainNative();
                    }
                }
            } else {
                loadMaxNative();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMaxNative() {
        try {
            Log.e("native", "Loading MAX Native in activity");
            // fetchMaxNativeAdView is called twice, once as the readiness check and once for the
            // view. removeAllViews keeps the container to a single ad view when this runs again.
            if (adNative.fetchMaxNativeAdView() != null) {
                MaxNativeAdView nativeAdView = adNative.fetchMaxNativeAdView();
                nativeAdMAX = adNative.fetchMaxNativeAd();
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                adNative.createMAXNativeAd();
                nativeRetryCount = 0;
            } else {
                // Uses the same cap and timer scheme as the Google path; both paths share
                // nativeRetryCount and retryTimer.
                if (nativeRetryCount < 20) {
                    Log.e("native", "Retry MAX Native through counter");
                    tryAgainMAXNative();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryAgainMAXNative() {

        try {
            // Each new timer replaces the retryTimer reference, so only the latest pending retry
            // is reachable from onDestroy.
            retryTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    try {
                        // loadMaxNative runs before the increment, so it decides whether to
                        // schedule another retry using the old count; tryAgainNative traces the
                        // resulting total.
                        loadMaxNative();
                        nativeRetryCount += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryAgainNative() {

        try {
            // Trace: the first failed attempt has count 0 and schedules timer 1. Timer k runs
            // loadNativeAd while the count is still k-1, which schedules timer k+1 as long as k-1
            // < 20, and then sets the count to k. Timer 21 sees 20, schedules nothing and leaves
            // 21, so up to 21 retries fire about one second apart after the first failure.
            retryTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    try {
                        loadNativeAd();
                        nativeRetryCount += 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNativeFirstCall() {
        try {
            // Here a missing "sub" key defaults to false, so a fresh install is treated as not
            // subscribed and gets the native ad; for subscribers the ad container is only hidden.
            if (!sharedPreferences.getBoolean("sub", false)) {
                loadNativeAd();
            } else {
                adContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGDPRconsent() {
        try {
            new ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("")
                    .build();
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.this);
            Log.e("yes", String.valueOf(consentInformation.getConsentStatus()));
            consentInformation.requestConsentInfoUpdate(
                    MainActivity.this,
                    params,
                    () -> {
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            PrivacyDialog();
                        }
                    },
                    formError -> {
                        PrivacyDialog();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadForm() {
        try {
            UserMessagingPlatform.loadConsentForm(
                    MainActivity.this,
                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                        @Override
                        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                            MainActivity.this.consentForm = consentForm;
                            // The form is shown only when consent is REQUIRED; any other status,
                            // like a load failure, falls back to the in-app agreement dialog from
                            // PrivacyDialog.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                consentForm.show(
                                        MainActivity.this,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // Dismissal counts as consent whatever formError
                                                // holds: it records "consentgood" and then loads the
                                                // native ad.
                                                editor.putBoolean("consentgood", true).apply();
                                                showNativeFirstCall();
                                            }
                                        });
                            } else {
                                PrivacyDialog();
                            }
                        }
                    },
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                        @Override
                        public void onConsentFormLoadFailure(FormError formError) {
                            PrivacyDialog();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void agreeReject(View view) {
        // Declining the agreement closes the activity.
        finish();
    }

    public void acceptAgreement(View view) {
        try {
            // alertDialog1 is the agreement dialog only if PrivacyDialog created it last.
            // Accepting records "consentgood" before the native ad is requested.
            alertDialog1.dismiss();
            editor.putBoolean("consentgood", true).apply();
            showNativeFirstCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void linktoPrp(View view) {
        try {
            // If no app can handle the view intent, startActivity throws and the catch only logs
            // it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PrivacyDialog() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
            View v = getLayoutInflater().inflate(R.layout.agreement_pointcheck, null);
            // The dialog is not cancellable by back or an outside tap, so it stays until code
            // dismisses it, as acceptAgreement does, or the activity finishes.
            b.setCancelable(false);
            b.setView(v);
            alertDialog1 = b.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ratingCalculation() {
        try {
            // Counts creations of this activity; openPremiumAd and onBackPressed read the result.
            // A missing key starts at 0, so the first launch stores 1.
            int ratingTimes = sharedPreferences.getInt("ratingTimes", 0);
            ratingTimes = ratingTimes + 1;
            editor.putInt("ratingTimes", ratingTimes).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startGamingPing(View view) {
        try {
            // Here a missing "sub" key defaults to true, so no interstitial is tried until
            // updateSub has stored false after an empty purchase query.
            boolean sub = sharedPreferences.getBoolean("sub", true);
            if (!sub) {
                admobPingLaunch();
            } else {
                startActivity(new Intent(MainActivity.this, PingStarter.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void speed_tester(View view) {
        try {
            startActivity(new Intent(MainActivity.this, SpeedTestInternet.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void admobPingLaunch() {
        try {
            // Both ad references come from adManager. The Google interstitial wins when both
            // exist, MAX is tried next, and with neither the ping screen opens directly. Every
            // path, whether the ad was shown, failed or missing, ends by starting PingStarter.
            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The shown ad is dropped and adManager is asked to reload, so the same
                        // interstitial is not shown twice. PingStarter starts only once the ad is
                        // dismissed or fails to show.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        startActivity(new Intent(MainActivity.this, PingStarter.class));
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startActivity(new Intent(MainActivity.this, PingStarter.class));
                        super.onAdDismissedFullScreenContent();
                    }
                });
                mInterstitialAd.show(MainActivity.this);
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
                        adManager.clearAndReload();
                        startActivity(new Intent(MainActivity.this, PingStarter.class));
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        startActivity(new Intent(MainActivity.this, PingStarter.class));
                    }
                });
                // A MAX ad that is not ready yet is skipped rather than awaited, so the user is
                // not held on this screen.
                if (maxInterstitialAD.isReady()) {
                    maxInterstitialAD.showAd();
                } else {
                    startActivity(new Intent(MainActivity.this, PingStarter.class));
                }

            } else {
                startActivity(new Intent(MainActivity.this, PingStarter.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Share_app(View view) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.header_main_menu));
            // The share text is the localized invitation followed by the store listing link on its
            // own line; the chooser lets the user pick the target app.
            String shareMessage = getResources().getString(R.string.tell_others) + "\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.mobilegaming.pinger.onlinegaming.antilagtool.utilitynetwork.reducepings\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void starthelppp(View view) {
        try {
            startActivity(new Intent(MainActivity.this, Onboarding2.class));
            // finish removes this activity from the back stack, so leaving Onboarding2 does not
            // return here. It also leads to onDestroy, which cancels any pending ad retry.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void watchYoutubeVideo(String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
            try {
                startActivity(intent);
            } catch (Exception ex) {
                startActivity(webIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void buyPro(View view) {
        try {
            startActivity(new Intent(MainActivity.this, SubscriptionPremium.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Purchase updates are ignored here; the stored "sub" flag is refreshed only by the query in
     * updateSub on each resume.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        }
    };

    @Override
    public void onResume() {
        try {
            Log.e("Billing", "Resume Called");
            // A stored subscription hides the ad container at once, before the asynchronous
            // billing query in updateSub can confirm or change the flag.
            if (sharedPreferences.getBoolean("sub", false)) {
                Log.e("a", "Called 1");
                adContainer.setVisibility(View.INVISIBLE);
            }
            updateSub();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (retryTimer != null) retryTimer.cancel();
        super.onDestroy();
    }

    public void gamePingSettings(View view) {
        try {
            startActivity(new Intent(MainActivity.this, Settingsss.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void wifi_test(View view) {
        try {
            startActivity(new Intent(MainActivity.this, WifiTest.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The rating dialog needs all three conditions: more than two launches, no earlier
            // rating choice, and a connection; otherwise back simply finishes. Example: on the
            // third launch ratingTimes is 3, so an unrated user who is online sees the dialog
            // instead of leaving.
            int ratingTimes = sharedPreferences.getInt("ratingTimes", 0);
            if (ratingTimes > 2) {
                if (!sharedPreferences.getBoolean("rated", false)) {
                    if (isNetworkAvailable()) {
                        backDialog();
                    } else {
                        finish();
                    }
                } else {
                    try {
                        finish();
                    } catch (Exception e) {
                        finish();
                    }
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    public void rating_no(View view) {
        try {
            // Declining also stores "rated", so the dialog never appears again on back.
            editor.putBoolean("rated", true).apply();
            alertDialog1.dismiss();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void backDialog() {
        try {
            alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View vv = getLayoutInflater().inflate(R.layout.rating_dialog, null);
            // The dialog is not cancellable, so back cannot close it; it stays until a handler
            // such as rating_no or newRating dismisses alertDialog1.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(vv);
            alertDialog1 = alertDialogBuilder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If the dialog cannot be built, back still leaves the screen.
            finish();
        }
    }

    public void newRating(View view) {
        try {
            alertDialog1.dismiss();
            // "rated" is stored before the review request, so the dialog will not return even if
            // the request fails.
            editor.putBoolean("rated", true).apply();
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    try {
                        ReviewInfo reviewInfo = task.getResult();
                        // On success the in-app review flow is launched and its completion is
                        // ignored; the activity stays open afterwards.
                        Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                        flow.addOnCompleteListener(task1 -> {

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    try {
                        ((ReviewException) Objects.requireNonNull(task.getException())).getErrorCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                    // When the review request fails, the store page for this package is opened
                    // with a market: link instead; if no app handles it, the activity finishes.
                    try {
                        editor.putBoolean("rated", true).apply();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                    } catch (Exception e) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void getInformation() {

        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    if (wifiManager.isWifiEnabled()) {
                        int signalLevel = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 100);
                        signalText.setText(signalLevel + "%");
                        try {
                            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                            String serverAddress = Formatter.formatIpAddress(dhcpInfo.gateway);
                            gatewayText.setText("IP: " + serverAddress);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        linkSpeedText.setText(connectionInfo.getLinkSpeed() +" Mbps");

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSub() {
        try {
            // A new BillingClient is built from the application context on each resume, and its
            // listener ignores purchase updates.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup leads to a query; any other result, or a disconnect, leaves
                    // "sub" as stored.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        if (billingClient.isReady()) {
                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    // Only the first returned purchase is checked. An empty list
                                    // stores false, and a PURCHASED match stores true and hides
                                    // the ad container. PENDING, UNSPECIFIED_STATE or a purchase
                                    // without BasePlan leave the flag unchanged.
                                    if (!list.isEmpty()) {
                                        if (list.get(0).getProducts().contains(BasePlan)) {
                                            switch (list.get(0).getPurchaseState()) {
                                                case Purchase.PurchaseState.PENDING:
                                                    Log.e("purchase", "false");
                                                    break;
                                                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                                    Log.e("purchase", "false");
                                                    break;
                                                case Purchase.PurchaseState.PURCHASED:
                                                    editor.putBoolean("sub", true).apply();
                                                    adContainer.setVisibility(View.INVISIBLE);
                                                    Log.e("purchase", "true");
                                                    break;
                                            }
                                        }
                                    } else {
                                        editor.putBoolean("sub", false).apply();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing active network or any exception reports no connection, which makes
            // onBackPressed finish instead of offering the rating dialog.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startCoins(View view) {
        startActivity(new Intent(MainActivity.this, CollectCoins.class));
    }

    public void feedback(View view) {
        try {
            startActivity(new Intent(MainActivity.this, GiveFeedback.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
