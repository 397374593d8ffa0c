/*
 * Runs an internet speed test in one screen and wraps it with banner and interstitial ads. A
 * SpeedTesterHand worker gathers a server list in the background. When the user starts a test, a
 * separate thread waits for that list, picks the nearest server that is not excluded, and then
 * runs ping, download and upload one after another. Every view update goes through runOnUiThread.
 * Banners are loaded only when the "sub" preference is false, trying up to three ad unit ids in
 * turn. Going back shows an AdMob or AppLovin MAX interstitial when one is available before the
 * activity finishes.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import aaaaaaaaa.cyber.asdcca.pingmaster.AdGlobalInters;
import aaaaaaaaa.cyber.asdcca.pingmaster.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Its fields are shared between the main thread and the test thread started in startSpeedTest. The
 * views must be looked up after setContentView, and the result views only exist in fields once a
 * test has been started.
 */
public class SpeedTestInternet extends AppCompatActivity {

    int speedIndex;
    WifiManager manager;
    AdGlobalInters adManager;
    /**
     * The previous ping handed to numberTextView as the start of its animation. It starts at 0.0,
     * so the first ping animates up from zero. It is only updated inside a UI-thread runnable and
     * is not reset between runs.
     */
    double lastPing = 0.0;
    /**
     * The banner currently in adContainerView. Each loadBanner variant replaces it with a fresh
     * AdView.
     */
    private AdView adView;
    /**
     * Looked up in setupPreferences. Its measured width sizes the adaptive banner in getAdSize.
     */
    FrameLayout adContainerView;
    /**
     * Default app preferences. Only the "sub" key is read here, and it decides whether a banner is
     * requested.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Formats with at most two decimals, for example 45.678 to "45.68" and 7.0 to "7". It is used
     * only inside UI-thread runnables.
     */
    DecimalFormat decimalFormat;

    LinearLayout starterLayout;
    TextView serverLocationText;
    TextView serverNameText;
    /**
     * Worker that supplies the server list, upload URLs and own coordinates. startSpeedTest
     * creates a new one when this is null, and the test thread sets it to null after its wait
     * times out.
     */
    SpeedTesterHand speedHandler = null;
    /**
     * Fetched from adManager on each back press and shown if non-null and ready.
     */
    private MaxInterstitialAd maxInterstitialAD;
    InterstitialAd mInterstitialAd;
    /**
     * Shows the ping. It is looked up in startSpeedTest rather than setupTest, so it is null until
     * the first test is started.
     */
    RiserNumb numberTextView;
    TextView startText;
    TextView currentValueText;
    TextView uploadText;
    TextView downloadText;
    /**
     * Server names, taken from entry 5 of the server details, that the nearest-server search
     * skips. setupTest creates it empty.
     */
    HashSet<String> excludedServers;
    ProgressBar progressBar;
    /**
     * Made INVISIBLE rather than GONE when no banner is wanted, so the layout keeps its space.
     */
    RelativeLayout adContainer;


    /**
     * setContentView must come first, because setupPreferences and setupTest both call
     * findViewById. The second try reads sharedPreferences, so if the first try fails before
     * setupPreferences has run, that read throws, the exception is caught, and no banner is
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            setContentView(R.layout.speed_testergood);
            setupPreferences();
            setupTest();
            // Starts fetching servers while the user is still on the start screen. The test thread
            // later polls isFinished on whatever worker this field holds.
            speedHandler = new SpeedTesterHand();
            speedHandler.start();
            // Ad helper that onBackPressed asks for ready interstitials and tells to reload after
            // one is shown.
            adManager = new AdGlobalInters(SpeedTestInternet.this, this);
            adContainer = findViewById(R.id.adContainer);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The default is true, so a device with no stored "sub" value shows no banner. Only an
            // explicit false loads one.
            if (!sharedPreferences.getBoolean("sub", true)) {
                loadBannerAd();
            } else {
                adContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Also fetches adContainerView, which the banner loaders and getAdSize use, so this must run
     * after setContentView.
     */
    private void setupPreferences() {

        try {
            adContainerView = findViewById(R.id.ad_view_container);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the load to the container's message queue, so loadBanner runs on a later main-thread
     * pass when the container is more likely laid out. getAdSize still falls back to the screen
     * width if the width is 0.
     */
    private void loadBannerAd() {

        try {
            adContainerView.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        loadBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * First of three banner attempts. Each builds a new AdView with its own unit id, clears the
     * container and requests a bottom-collapsible adaptive banner. A load failure here moves on to
     * loadBanner2.
     */
    private void loadBanner() {

        try {
            adView = new AdView(SpeedTestInternet.this);
            adView.setAdUnitId(getResources().getString(R.string.banner));
            // Drops any earlier AdView so the container holds only the banner being loaded.
            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            Bundle extras = new Bundle();
            // The AdMob "collapsible" extra set to "bottom" asks for a collapsible banner anchored
            // at the bottom edge.
            extras.putString("collapsible", "bottom");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            // The listener is set before loadAd so that a failure of this request triggers the
            // next unit id.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadBanner2();
                }
            });

            adContainerView.addView(adView);
            adView.loadAd(adRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Second attempt. It is the same as loadBanner but uses the BannerAdPlus unit id, and its
     * failure listener falls through to loadBanner3.
     */
    private void loadBanner2() {

        try {
            adView = new AdView(SpeedTestInternet.this);
            adView.setAdUnitId(getResources().getString(R.string.BannerAdPlus));
            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadBanner3();
                }
            });

            adContainerView.addView(adView);
            adView.loadAd(adRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Last attempt, using the bannerBK unit id. No listener is set, so a failure here makes no
     * further request and leaves the empty AdView in the container.
     */
    private void loadBanner3() {

        try {
            adView = new AdView(SpeedTestInternet.this);
            adView.setAdUnitId(getResources().getString(R.string.bannerBK));
            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adContainerView.addView(adView);
            adView.loadAd(adRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Converts the container width from pixels to density-independent pixels for the adaptive
     * banner. For example, a width of 1080 px at density 2.75 gives 392.7, which is truncated to
     * 392 dp.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The int cast truncates toward zero, so the ad is never wider than the measured space.
        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);


    }


    /**
     * Prefers the AdMob interstitial and otherwise uses the MAX one. When an ad is shown, finish
     * is left to its dismiss or failure callback, so the activity stays open behind the ad. With
     * no ad, a MAX ad that is not ready, or any exception, it finishes at once.
     * super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        try {
            // Both ads are fetched on every press, but the MAX one is only used when no AdMob ad
            // is available.
            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();
            if (mInterstitialAd != null) {

                // The callback must be set before show so the dismiss and failure events reach
                // this activity.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        SpeedTestInternet.this.finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        SpeedTestInternet.this.finish();
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });
                mInterstitialAd.show(SpeedTestInternet.this);
            } else if (maxInterstitialAD != null) {

                // A new listener is set on every press, replacing any earlier one. Only onAdHidden
                // and onAdDisplayFailed close the activity.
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
                        SpeedTestInternet.this.finish();
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        SpeedTestInternet.this.finish();
                    }
                });
                // A MAX ad that has not finished loading is not awaited; the activity closes at
                // once.
                if (maxInterstitialAD.isReady()) {
                    maxInterstitialAD.showAd();
                } else {
                    SpeedTestInternet.this.finish();
                }
            } else {
                SpeedTestInternet.this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SpeedTestInternet.this.finish();
        }


    }


    /**
     * Looks up the start-screen views and creates the shared formatter and the exclusion set, then
     * starts a server-list worker. Each step has its own try, so a failure in one does not skip
     * the rest.
     */
    private void setupTest() {

        try {
            serverLocationText = findViewById(R.id.loc_text);
            serverNameText = findViewById(R.id.name_servera);
            progressBar = findViewById(R.id.prgWait);
            currentValueText = findViewById(R.id.right_now_speeder);
            startText = findViewById(R.id.bt_start_test);
            starterLayout = findViewById(R.id.starter_layout);
            decimalFormat = new DecimalFormat("#.##");

            excludedServers = new HashSet<String>();


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The application context is used for the WifiManager.
            manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            speedHandler = new SpeedTesterHand();
            speedHandler.start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Takes a View so it can act as a click handler. The test starts only when an active network
     * reports itself connected; otherwise a short toast shows the internet_na text.
     */
    public void checkSpeedtestForStart(View view) {

        try {
            if (checkConnectionInternet()) {
                startSpeedTest();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_na), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the start controls for the progress bar, makes sure a worker exists, and looks up the
     * result views. It then runs the whole test on a new thread. That thread polls the worker
     * every 100 ms. Once the server list is ready, it selects the server, runs the stages,
     * restores the start controls and returns. After 600 unsuccessful polls it shows a toast
     * instead.
     */
    private void startSpeedTest() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            starterLayout.setVisibility(View.GONE);
            try {
                // A worker cleared by an earlier timeout is replaced here, so a retry starts a
                // fresh server search.
                if (speedHandler == null) {
                    speedHandler = new SpeedTesterHand();
                    speedHandler.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result views are looked up here, so numberTextView, downloadText and uploadText
            // are only non-null once a test has been started.
            numberTextView = findViewById(R.id.ping_show_here);

            downloadText = findViewById(R.id.text_downloader);
            uploadText = findViewById(R.id.text_uploader);
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If this fails, the thread returns before choosing a server.
                            numberTextView.setDecimalPlace(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // Wait up to 600 * 100 ms for the server list to be ready
                        int attempts = 600;
                        // Each pass either runs the whole test and returns, or uses up one attempt
                        // and sleeps.
                        while (true) {
                            try {
                                // Any exception thrown inside this block reaches the outer catch,
                                // which prints it and ends the thread.
                                if (speedHandler.isFinished()) {
                                    HashMap<Integer, String> uploadUrls = speedHandler.getUploadUrls();
                                    HashMap<Integer, List<String>> serverDetails = speedHandler.getServerDetails();
                                    double selfLat = speedHandler.getSelfLat();
                                    double selfLon = speedHandler.getSelfLon();
                                    // The starting bound in metres. Only a server closer than this
                                    // can be chosen; if none is, nearestKey stays 0.
                                    double minDistance = 1.94752687E8;
                                    double nearestDistance = 0.0;
                                    int nearestKey = 0;
                                    // Pick the server nearest to the own location
                                    for (int key : uploadUrls.keySet()) {
                                        try {
                                            // Servers whose name at index 5 is in
                                            // excludedServers are left out of the choice.
                                            if (excludedServers.contains(serverDetails.get(key).get(5))) {
                                                continue;
                                            }
                                        } catch (Exception e) {
                                            // A key whose details are missing or too short is not
                                            // excluded. Its coordinate parsing below then fails,
                                            // the exception is caught, and it is measured against
                                            // the Location's default coordinates of 0, 0.
                                            e.printStackTrace();
                                        }
                                        // Location.distanceTo returns metres. For example, with
                                        // server A at 1200 m and B at 800 m, A first sets
                                        // minDistance to 1200 and nearestKey to A; then 800 < 1200
                                        // makes B the choice. On a tie, the server seen first in
                                        // the HashMap's iteration order is kept.
                                        Location location = new Location("Source");
                                        location.setLatitude(selfLat);
                                        location.setLongitude(selfLon);
                                        List<String> list = serverDetails.get(key);
                                        Location destLocation = new Location("Dest");
                                        try {
                                            destLocation.setLatitude(Double.parseDouble(list.get(0)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            destLocation.setLongitude(Double.parseDouble(list.get(1)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        float distanceTo = location.distanceTo(destLocation);
                                        if (minDistance > distanceTo) {
                                            nearestDistance = distanceTo;
                                            minDistance = nearestDistance;
                                            nearestKey = key;
                                        }
                                    }
                                    String serverUrl = null;
                                    try {
                                        serverUrl = uploadUrls.get(nearestKey).replace("http://", "https://");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final List<String> server = serverDetails.get(nearestKey);
                                    // No entry for the chosen key, for example when nearestKey
                                    // stayed 0 with no such key, shows the "location not
                                    // available" text, brings back the start controls and ends
                                    // the thread.
                                    if (server == null) {
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    serverLocationText.setText(getResources().getString(R.string.loc_na));
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    starterLayout.setVisibility(View.VISIBLE);

                                                }
                                            });
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        // The distance is copied into a final local for the
                                        // runnable and shown in kilometres with up to two
                                        // decimals, so 2500 m appears as "2.5km" after server
                                        // entry 2 and three spaces.
                                        final double distance = nearestDistance;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                serverLocationText.setText(server.get(2) + "   " + new DecimalFormat("#.##").format(distance / 1000.0d) + "km");
                                                serverNameText.setText(server.get(5));
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clears the values from any earlier run before the
                                                // new stages post their figures.
                                                numberTextView.setText("0");
                                                downloadText.setText("0");
                                                uploadText.setText("0");
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Each list gets one sample per loop pass while its stage is
                                    // running.
                                    final ArrayList<Double> pingResults = new ArrayList<>();
                                    final ArrayList<Double> downloadRates = new ArrayList<>();
                                    final ArrayList<Double> uploadRates = new ArrayList<>();
                                    // These flags enforce the stage order. Download starts only
                                    // after ping has finished, and upload only after download has
                                    // finished.
                                    Boolean pingStarted = false;
                                    Boolean pingFinished = false;
                                    Boolean downloadStarted = false;
                                    Boolean downloadFinished = false;
                                    Boolean uploadStarted = false;
                                    Boolean uploadFinished = false;
                                    // The ping target is server entry 6 with ":8080" removed, so
                                    // "abc:8080" becomes "abc".
                                    final PingTester pingTester = new PingTester(server.get(6).replace(":8080", ""), 3);
                                    // The download base is the upload URL with its last path
                                    // segment removed. A URL ending in "/speedtest/upload.php"
                                    // yields a base ending in "/speedtest/". Because replace
                                    // removes every occurrence of that segment text, a segment
                                    // that also appears earlier in the URL is removed there too.
                                    final TestDownloder downloader = new TestDownloder(serverUrl.replace(serverUrl.split("/")[serverUrl.split("/").length - 1], ""));
                                    final Http uploader = new Http(serverUrl);
                                    // Each pass starts the next pending stage, samples and
                                    // displays the current one, and checks the exit condition.
                                    // Only after that does it update the finished flags and sleep.
                                    // So after upload finishes, one more pass runs, posts the
                                    // final upload figure, and then breaks.
                                    while (true) {
                                        if (!pingStarted) {
                                            pingTester.start();
                                            pingStarted = true;
                                        }
                                        if (pingFinished && !downloadStarted) {
                                            downloader.start();
                                            downloadStarted = true;
                                        }
                                        if (downloadFinished && !uploadStarted) {
                                            uploader.start();
                                            uploadStarted = true;
                                        }

                                        if (!pingFinished) {
                                            // The runnable reads getLatestResult again on the UI
                                            // thread, so the value it animates to can differ from
                                            // the one just added to the list.
                                            pingResults.add(pingTester.getLatestResult());
                                            try {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The number view is given the previous and the
                                                        // current ping, then lastPing is updated so the
                                                        // next call starts from this value.
                                                        numberTextView.setNum((float) lastPing, (float) pingTester.getLatestResult());
                                                        numberTextView.run();
                                                        lastPing = pingTester.getLatestResult();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Once ping is done, the average is posted on every
                                            // later pass. An average of 0.0 is not shown, so the
                                            // last animated value stays on screen.
                                            double averageResult = pingTester.getAverageResult();
                                            if (averageResult != 0.0d) {
                                                try {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            numberTextView.setText(decimalFormat.format(pingTester.getAverageResult()));
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        if (pingFinished) {
                                            if (!downloadFinished) {
                                                // While downloading, the instant rate is shown both
                                                // in the live field and in the download result.
                                                downloadRates.add(downloader.getInstantDownloadRate());
                                                try {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            currentValueText.setText(decimalFormat.format(downloader.getInstantDownloadRate()));
                                                            downloadText.setText(decimalFormat.format(downloader.getInstantDownloadRate()));
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                final double finalDownloadRate = downloader.getFinalDownloadRate();
                                                // A final download rate of 0.0 is treated as a
                                                // failed download. Its error text replaces the
                                                // server location, and it is posted again on each
                                                // later pass.
                                                if (finalDownloadRate == 0.0d) {
                                                    try {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                serverLocationText.setText(getResources().getString(R.string.error_downloader));
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A nonzero final rate replaces the last instant
                                                                // value, and the live field is reset to "0" before
                                                                // upload begins.
                                                                downloadText.setText(decimalFormat.format(downloader.getFinalDownloadRate()));
                                                                currentValueText.setText("0");
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        if (downloadFinished) {
                                            if (!uploadFinished) {
                                                // The upload stage mirrors the download stage:
                                                // instant rates in both fields while running, then
                                                // the final rate, or an error text when the final
                                                // rate is 0.0.
                                                uploadRates.add(uploader.getInstantUploadRate());
                                                try {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            uploadText.setText(decimalFormat.format(uploader.getInstantUploadRate()));
                                                            currentValueText.setText(decimalFormat.format(uploader.getInstantUploadRate()));
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                final double finalUploadRate = uploader.getFinalUploadRate();
                                                if (finalUploadRate == 0.0d) {
                                                    try {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                serverLocationText.setText(getResources().getString(R.string.error_uploader));
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                uploadText.setText(decimalFormat.format(uploader.getFinalUploadRate()));
                                                                currentValueText.setText("0");
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        // Exit check, on the flags set on earlier passes.
                                        if (pingFinished && downloadFinished && uploadFinished) {
                                            break;
                                        }
                                        // These flags latch. Once a stage reports finished it
                                        // stays finished for the rest of the loop.
                                        if (pingTester.isFinished()) pingFinished = true;
                                        if (downloader.isFinished()) downloadFinished = true;
                                        if (uploader.isFinished()) uploadFinished = true;

                                        // Polls every 300 ms while ping runs and every 100 ms
                                        // during download, upload and the final pass.
                                        if (pingStarted && !pingFinished) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Restores the start screen and leaves the ping, download and
                                    // upload figures showing. Whether this post succeeds or fails,
                                    // the thread ends here.
                                    try {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.setVisibility(View.INVISIBLE);
                                                starterLayout.setVisibility(View.VISIBLE);
                                                currentValueText.setText("0");


                                            }
                                        });
                                        return;
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // The countdown starts at 600, so the 600th poll that finds no list
                            // brings it to 0 and leads to the timeout path below. That is roughly
                            // 60 seconds of sleeping plus the polling time.
                            attempts--;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (attempts > 0) {
                                continue;
                            }
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shown as a long toast along with the return to the start
                                        // controls, so the user can try again.
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connecte_na), Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.INVISIBLE);
                                        starterLayout.setVisibility(View.VISIBLE);

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clearing the worker makes the next startSpeedTest create and start a
                            // new one instead of reusing this one.
                            speedHandler = null;
                            return;
                        }

                    }
                });
                thread.start();

            } catch (Exception e) {

                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns true only when there is an active network that reports itself connected. A null
     * network or any exception counts as offline.
     */
    private boolean checkConnectionInternet() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Sends the back button in the layout through the same interstitial-then-finish flow as the
     * system back key.
     */
    public void go_back(View view) {

        onBackPressed();
    }
}
