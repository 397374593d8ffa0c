/*
 * Shows live Wi-Fi signal strength and, for users without the "sub" preference, AppLovin MAX ads.
 * A runnable posted on the main-thread handler samples the connection roughly every 1.1 s. Each
 * sample turns RSSI into a level, animates the counter from the previous level to the new one,
 * appends a point to a scrolling graph and shows the SSID or a status text. Ads load only after
 * the SDK reports it is initialized. The back action shows the interstitial if one is ready, and
 * the ad's hide or display-failure callback then finishes the screen. onDestroy stops the polling
 * and releases the native ad.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster.wifitest;

import aaaaaaaaa.cyber.asdcca.pingmaster.R;
import aaaaaaaaa.cyber.asdcca.pingmaster.speetesta.RiserNumb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.Arrays;

public class WifiTest extends AppCompatActivity {
    private MaxNativeAdView nativeAdView1 = null;
    private MaxAd nativeAd = null;
    FrameLayout nativeAdContainer;
    RelativeLayout adContainer;
    MaxInterstitialAd interstitialAd;
    WifiManager wifiManager;
    TextView ssid;
    WifiInfo wifiInfo;
    GraphView graph;
    LineGraphSeries <DataPoint> series = new LineGraphSeries <>();
    /**
     * X coordinate of the next graph point, advanced by one per connected sample, so the x-axis
     * counts samples, not seconds.
     */
    double sampleIndex = 0;
    Context context;
    private MaxNativeAdLoader nativeAdLoader;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    RiserNumb sign;
    /**
     * Start value for the counter animation; it is 0 before the first sample, so the first reading
     * rises from zero.
     */
    int levelPrevious = 0;
    /**
     * Created during activity construction, so it binds to the main looper and the polling
     * runnable may update views directly.
     */
    final Handler handler = new Handler();
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_test);
        try {
            // Enables the toolbar up arrow, whose click onOptionsItemSelected turns into a back
            // action.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context = getApplicationContext();
            nativeAdContainer = findViewById(R.id.native_ad_layout);
            adContainer = findViewById(R.id.adContainer);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // get the editor
            editor = sharedPreferences.edit();
            ssid = findViewById(R.id.ssid);
            sign = findViewById(R.id.sign);
            graph = findViewById(R.id.graph);
            graph.addSeries(series);
            Viewport viewport = graph.getViewport();
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            // Together with the 60-point cap in appendData, this keeps a window of the last 60
            // samples on screen; the 0–100 y-range covers every level from calculateSignalLevel
            // with 99 levels.
            viewport.setMaxX(60);
            viewport.setMaxY(100);
            viewport.setMinY(0);
            series.setThickness(15);
            series.setDataPointsRadius(6);
            // Fills the area under the line with red at alpha 100 of 255, so the fill is
            // translucent.
            series.setBackgroundColor(Color.argb(100,255,0,0));
            series.setDrawBackground(true);
            series.setColor(Color.parseColor("#FF4081"));
            series.setAnimated(true);
            series.setDrawDataPoints(true);
            GridLabelRenderer g = graph.getGridLabelRenderer();
            g.setGridColor(Color.GRAY);
            g.setVerticalAxisTitleColor(Color.WHITE);
            g.setHorizontalAxisTitleColor(Color.WHITE);
            g.setHorizontalLabelsColor(Color.WHITE);
            g.setVerticalLabelsColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gives the counter 2 decimal places and an 800 ms animation duration for each
            // setNum/run pair issued by the poller.
            sign.setDecimalPlace(2);
            sign.setDuration(800);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only schedules the first sample; nothing is read here.
            pollWifiSignal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing "sub" key counts as true, so ads load only when the preference exists and is
        // explicitly false.
        boolean isSub = sharedPreferences.getBoolean("sub",true);
        if (!isSub){
            createMAXAd();
        }
        else adContainer.setVisibility(View.INVISIBLE);
    }

    public void createMAXAd() {
        try {
            // When another screen has already initialized the SDK, ads load at once; otherwise
            // loading waits for onSdkInitialized, because ad requests need an initialized SDK.
            if (AppLovinSdk.getInstance(context).isInitialized() ){
                loadNativeAd();
                loadInterstitial();
            }
            else {
                try {
                    AppLovinSdkInitializationConfiguration c= AppLovinSdkInitializationConfiguration
                            .builder(context.getString(R.string.max_sdk_key), context)
                            .setMediationProvider("max")
                            .setTestDeviceAdvertisingIds(Arrays.asList("00000000-0000-0000-0000-000000000001", "00000000-0000-0000-0000-000000000002", "00000000-0000-0000-0000-000000000003"))
                            .build();
                    AppLovinSdk.getInstance(context).initialize(c, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration){
                            loadNativeAd();
                            loadInterstitial();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitial() {
        try {
            // The interstitial is tied to this activity and loaded once; a back press before it is
            // ready simply finishes the screen.
            interstitialAd = new MaxInterstitialAd( getString( R.string.max_inters ), this );
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                }
                @Override
                public void onAdDisplayed(MaxAd ad) {

                }
                @Override
                public void onAdHidden(MaxAd ad) {
                    // The interstitial is shown from onBackPressed, so closing it completes the
                    // pending exit.
                    finish();
                }
                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    // Without this, a back press whose ad failed to display would leave the user
                    // on the screen.
                    finish();
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNativeAd() {

        try {
            // Uses the application context, and the loader is kept in a field so onNativeAdLoaded
            // and onDestroy can destroy its ads.
            nativeAdLoader = new MaxNativeAdLoader(context.getString(R.string.max_native), context);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded( final MaxNativeAdView nativeAdView, final MaxAd ad) {

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if ( nativeAd != null )
                    {
                        // The previous ad of this screen's loader is destroyed before it is
                        // replaced.
                        nativeAdLoader.destroy( nativeAd );
                    }

                    // Save ad for cleanup.
                    nativeAd = ad;
                    nativeAdView1 = nativeAdView;
                    // Add ad view to view.
                    nativeAdContainer.removeAllViews();
                    // The container is emptied before adding, so it holds only the newest ad view.
                    nativeAdContainer.addView( nativeAdView1 );
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    Log.e("nativeAd1", error.getMessage());
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                    // Optional click callback
                    Log.e("nativeAd1", "Max Native Clicked");
                }
            });
            nativeAdLoader.loadAd();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Its single View parameter matches the signature Android requires for a layout onClick
     * handler. It delegates to onBackPressed so the interstitial logic applies here too.
     */
    public void go_back (View view){
        onBackPressed();
    }
    // Polls the Wi-Fi signal level periodically and plots it on the graph.
    private void pollWifiSignal() {
        try {
            final Runnable runnable = new Runnable() {
                public void run () {
                    try {
                        final int status = wifiManager.getWifiState();
                        wifiInfo = wifiManager.getConnectionInfo();

                        if (status == WifiManager.WIFI_STATE_ENABLED) {
                            // A sample counts as connected only when Wi-Fi is enabled and the
                            // supplicant has finished association (COMPLETED). Otherwise a status
                            // text replaces the SSID and no point is plotted.
                            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                try {
                                    // With 99 levels the result is 0 to 98. For example, an RSSI
                                    // at or below the platform's minimum gives 0, and one at or
                                    // above its maximum gives 98.
                                    int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 99);
                                    // The counter animates from the last plotted level to this
                                    // one. levelPrevious is updated only afterwards, so the next
                                    // sample starts from this value.
                                    sign.setNum(levelPrevious, level);
                                    sign.run();
                                    levelPrevious = level;
                                    // scrollToEnd true keeps the newest point in view, and
                                    // maxDataPoints 60 drops the oldest point. For example, the
                                    // 61st sample (x = 60) removes the point at x = 0.
                                    series.appendData(new DataPoint(sampleIndex, level), true, 60);
                                    sampleIndex = sampleIndex + 1;
                                    // Shows the SSID as returned by WifiInfo, which Android wraps
                                    // in double quotes when the name decodes as UTF-8.
                                    ssid.setText(wifiInfo.getSSID());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A connected sample shows the SSID; not-connected and
                                // disabled states show their text instead.
                                ssid.setText(getResources().getString(R.string.notConnected));
                            }
                        } else {
                            ssid.setText(getResources().getString(R.string.wifi_disabled));
                        }
                        // Reschedules the same runnable every 1100 ms, so polling goes on while
                        // the handler has it queued, until onDestroy removes it. An exception
                        // thrown earlier in run() skips this line and ends the loop, since the
                        // catch below does not repost.
                        handler.postDelayed(this, 1100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The first sample runs 800 ms after onCreate; the runnable then reposts itself at
            // 1100 ms intervals.
            handler.postDelayed(runnable, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // A null token removes every pending callback and message on this handler, which stops
            // the self-reposting poller before the views it updates go away.
            handler.removeCallbacksAndMessages(null);
            // The current ad is released through its loader before the loader itself is destroyed.
            if (nativeAd != null) nativeAdLoader.destroy(nativeAd);
            if (nativeAdLoader != null) nativeAdLoader.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // interstitialAd is only assigned when ads are requested, so when it was never
            // created the catch closes the screen.
            if (interstitialAd.isReady())
                interstitialAd.showAd();
            else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while showing the ad, or a null interstitialAd, still closes the
            // screen.
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow enabled in onCreate takes the same path as the system back press, including
        // the interstitial.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
