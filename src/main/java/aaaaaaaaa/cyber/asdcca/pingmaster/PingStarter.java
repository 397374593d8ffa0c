/*
 * Runs one screen that starts and stops a ping session carried by the Background service, and
 * shows native and interstitial ads around it. A start tap goes through startPingTouch, a
 * notification permission check on Android 13 and later, and initiatePingStarter's network check.
 * After a WAIT_TIME delay, startPing restarts the service and switches the buttons to the running
 * state. A stop tap goes through an optional Do Not Disturb reminder and an interstitial, and then
 * stopThePingFinal stops the service and restores the idle state. serviceCheck holds the on/off
 * flag that doPing sets, stopThePingFinal clears and checkService reads to rebuild the running
 * view in onCreate.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are looked up once in onCreate and shared by the start, stop and restore methods. If a
 * lookup fails, that field stays null, and later calls that touch it fail inside their own try
 * blocks.
 */
public class PingStarter extends AppCompatActivity {
    public final static String ACTION_PING = "koko.PING";
    public final static String ACTION_PONG = "koko.PONG";

    /**
     * Application context set in onCreate. initiatePingStarter, getInformation, setPingStatus and
     * openHelper use it for system services, toasts and intents, so they rely on onCreate having
     * run first.
     */
    Context context;

    /**
     * Filled by getInformation. If a lookup there throws, these fields keep the value from an
     * earlier call.
     */
    NetworkInfo networkInfo;
    WifiInfo connectionInfo;
    WifiManager wifiManager;
    String ipAddress;

    private TextView pingData;
    Button spinner;
    Button starter;
    Button stopper;
    Button tickBox;
    FrameLayout nativeAdContainer;
    LinearLayout happyGaming;
    LinearLayout adLayout;
    TextView status,sp1;
    AdGlobalInters adManager;
    AdGlobalNative adNative;
    InterstitialAd mInterstitialAd2;

    RelativeLayout adContainer;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAdMAX;
    SharedPreferences.Editor editor;
    private static MaxAd nativeAd;
    SharedPreferences sharedPreferences;

    /**
     * Set true by startPing and setPingStatus, and false by stopThePingFinal and by the offline
     * branch of setPingStatus.
     */
    boolean pinging=true;
    boolean authorized=false;
    InterstitialAd mInterstitialAd;
    private MaxInterstitialAd maxInterstitialAD;
    private NotificationManager mNotificationManager;
    Button help_btn;

    static NativeAd nativeAdGoogle;
    ProgressBar pb;
    Animation spinAnimation;

    String pingDataShow;

    private boolean isSvcRunning = false;
    ServiceCheck serviceCheck;
    /**
     * Set true once a stop-time interstitial is dismissed or fails to display. onBackPressed then
     * finishes at once instead of trying a second ad.
     */
    boolean adShowed=false;
    /**
     * Shared by the Google and the MAX retry chains. It is checked against 20 before each retry is
     * scheduled.
     */
    int nativeRetryCount=0;
    /** The pending ad retry; onDestroy cancels it. */
    CountDownTimer retryTimer;

    /**
     * The one-permission list passed to hasPermissions and requestPermissions. startPingTouch uses
     * it only on Android 13 and later, where POST_NOTIFICATIONS is granted at runtime.
     */
    String[] PERMISSIONS_Notification = {
            Manifest.permission.POST_NOTIFICATIONS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ping_starter);

        // Each setup step sits in its own try block, so one failure, such as a missing view, still
        // lets the later steps run.
        try {
            ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The ad helpers and serviceCheck must exist before loadNativeAd, checkService and the
            // stop and back handlers use them.
            adManager = new AdGlobalInters(PingStarter.this, this);
            adNative = new AdGlobalNative(PingStarter.this);
            serviceCheck = new ServiceCheck();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // sharedPreferences and editor are needed later by showData, the "sub" check,
            // checkBatteryOptimization and the battery dialog buttons.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }

       try{
           // context is assigned here, before getInformation and checkService call system services
           // through it.
           context = getApplicationContext();
           adContainer = findViewById(R.id.adContainer);
           help_btn=findViewById(R.id.help_btn);
           pingData = findViewById(R.id.resultText);
           tickBox=findViewById(R.id.tickBox);
           starter= findViewById(R.id.starter);
           stopper= findViewById(R.id.stopper);
           status = findViewById(R.id.status);
           happyGaming = findViewById(R.id.happyGaming);
           pb = findViewById(R.id.connectProBar);
           spinner= findViewById(R.id.spinner);
           adLayout= findViewById(R.id.addLayout);
           nativeAdContainer = findViewById(R.id.native_ad_layout);
       }catch (Exception e){
           e.printStackTrace();
       }

        try {
            // showData reads sharedPreferences, so it must come after that field is set.
            showData();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            getInformation();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after pingDataShow and spinAnimation are ready, because setPingStatus starts
        // spinAnimation and doPing shows pingDataShow.
        try {
            checkService();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // "sub" defaults to true, so when nothing is stored the native ad is skipped and
            // WAIT_TIME drops from 4000 to 1 ms. The ad area becomes INVISIBLE, which keeps its
            // space in the layout, unlike GONE.
            boolean val = sharedPreferences.getBoolean("sub", true);
            if (!val) {
                loadNativeAd();
            } else {
                WAIT_TIME = 1;
                adLayout.setVisibility(View.INVISIBLE);
            }
            // Spins the help button about its own center, 0 to 360 degrees, at 1000 ms per turn. A
            // repeat count of 1 plays it twice, so the spin lasts 2 seconds in all.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(1);
            rotate.setInterpolator(new LinearInterpolator());
            help_btn.startAnimation(rotate);
            // Runs last, once sharedPreferences and editor are ready, because the dialog buttons
            // write through editor.
            checkBatteryOptimization();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses the Google native ad unless adNative reports MAX. When no ad is cached yet, it retries
     * once a second through tryAgainNative. The retries continue while nativeRetryCount is
     * below 20, which allows about 20 further attempts. The counter goes back to 0 once an ad is
     * displayed.
     */
    private void loadNativeAd() {
        try {
            if (!adNative.getMAXNative()) {
                NativeAd tempNative = adNative.fetchAd();
                if (tempNative != null) {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.parseColor("#ffffff"))).build();
                    TemplateView template = findViewById(R.id.my_template);
                    template.setVisibility(View.VISIBLE);
                    template.setStyles(styles);
                    template.setNativeAd(tempNative);
                    nativeRetryCount = 0;
                } else {
                    if (nativeRetryCount < 20) {
                        tryAgainNative();
                    }
                }
            } else {
                loadMaxNative();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When a MAX native view is ready, the container is emptied before the view is added, so
     * repeated calls replace the ad instead of stacking views. After that,
     * adNative.createMAXNativeAd is called. When no view is ready, a retry is scheduled under the
     * same limit of 20 that loadNativeAd uses.
     */
    private void loadMaxNative() {
        try {
            Log.e("native","Loading MAX Native in activity");
            if(adNative.fetchMaxNativeAdView()!=null){
                MaxNativeAdView nativeAdView = adNative.fetchMaxNativeAdView();
                nativeAdMAX = adNative.fetchMaxNativeAd();
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
                adNative.createMAXNativeAd();
                nativeRetryCount=0;
            }else{
                if (nativeRetryCount < 20) {
                    Log.e("native","Retry MAX Native through counter");
                    tryAgainMAXNative();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A one-shot one-second timer: the interval equals the total, and onTick does nothing. The
     * timer is created on the main thread, so onFinish runs there and may touch views. Each
     * onFinish can schedule the next timer, and that timer overwrites retryTimer, so the field
     * holds the pending timer that onDestroy cancels.
     */
    private void tryAgainMAXNative() {
        try {
            retryTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        loadMaxNative();
                        nativeRetryCount++;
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
     * The Google counterpart of tryAgainMAXNative. It has the same one-second delay, the same
     * shared counter, and the same overwrite of retryTimer, so only the newest pending retry is
     * tracked.
     */
    private void tryAgainNative() {
       try {
           retryTimer = new CountDownTimer(1000, 1000) {
               @Override
               public void onTick(long millisUntilFinished) {

               }

               @Override
               public void onFinish() {
                   try {
                       loadNativeAd();
                       nativeRetryCount++;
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
     * Opens the AppInfo screen on top of this one, using the application context stored in
     * onCreate.
     */
    public void openHelper(View view) {
        try {
            Intent next = new Intent(context, AppInfo.class);
            startActivity(next);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When serviceCheck reports the session as on, setPingStatus rebuilds the running view, so a
     * reopened screen matches the session. Otherwise the idle layout from the XML stays.
     */
    private void checkService() {
        try {
            if (serviceCheck.getServiceStatus()) {
                setPingStatus();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the three-line summary that doPing shows. For example, with no "packetSize" or
     * "pingMode" stored, the lines use the R.string.small and R.string.high texts as defaults
     * after the pingData heading.
     */
    private void showData() {
        try {
            String pingPackageSize = sharedPreferences.getString("packetSize", getResources().getString(R.string.small));
            String pingFrequency = sharedPreferences.getString("pingMode", getResources().getString(R.string.high));
            pingDataShow = getResources().getString(R.string.pingData)+"\n"+getResources().getString(R.string.selectRegion)+" : "+pingPackageSize+"\n"+getResources().getString(R.string.pingFreq)+" : "+pingFrequency;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the active network. Only when it is connected and Wi-Fi is enabled does it also read
     * the Wi-Fi connection info. Each lookup that fails is logged, and the method continues with
     * whatever the field already held.
     */
    private void getInformation() {
        try {
            ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (networkInfo != null && networkInfo.isConnected()) {
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                try{
                    connectionInfo = wifiManager.getConnectionInfo();
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (connectionInfo != null && wifiManager.isWifiEnabled()) {
                    try {
                        Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On Android 13 and later, a missing notification permission triggers a system request with
     * code 0, and the start continues in onRequestPermissionsResult. Otherwise initiatePingStarter
     * runs at once.
     */
    public void startPingTouch(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           if(!hasPermissions(this,PERMISSIONS_Notification)){
               ActivityCompat.requestPermissions(
                       this,
                       PERMISSIONS_Notification, 0);
           }else{
               initiatePingStarter();
           }
        }else{
            initiatePingStarter();
        }
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array all give true, so callers treat them as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only request code 0, the one startPingTouch uses, is handled. The start goes ahead whether
     * the permission was granted or refused, so a refusal does not block pinging.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initiatePingStarter();
            } else {
                initiatePingStarter();
            }
        }
    }

    private boolean isIgnoringBattery(Context context) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    int secondCounter=0;
    /**
     * Read only when initiatePingStarter schedules its timer, so onCreate's change to 1 applies to
     * every later tap.
     */
    int WAIT_TIME=4000;
    Timer startTimer;
    /**
     * Switches the screen to the running state and hides the progress bar that initiatePingStarter
     * showed. Background is stopped before it is started, so a service left running from an
     * earlier session is restarted, not kept. Each service call has its own try block, so a failed
     * stop does not prevent the start. doPing then marks the session as on.
     */
    public void startPing(){
        try {
            pinging = true;
            starter.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            stopper.setVisibility(View.VISIBLE);
            tickBox.setVisibility(View.VISIBLE);
            happyGaming.setVisibility(View.VISIBLE);
            status.setText(getResources().getString(R.string.online));
            try {
                stopService(new Intent(PingStarter.this, Background.class));
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                startService(new Intent(PingStarter.this, Background.class));
            }
            catch (Exception e){
                e.printStackTrace();
            }

            spinner.startAnimation(spinAnimation);
            try {
                doPing();
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses isConnectedOrConnecting, so a network that is still connecting also passes. With no
     * active network, only a toast is shown and nothing is scheduled.
     */
    private void initiatePingStarter() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                try {
                    status.setText(getResources().getString(R.string.connecting));
                    pb.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The delay is WAIT_TIME milliseconds: 4000 by default, or 1 when the "sub"
                // preference is true. During the delay the progress bar shows, and startPing hides
                // it again. Another tap during the delay starts it over, and the timer's thread
                // ends once it has fired.
                try {
                    if (startTimer != null) startTimer.cancel();
                    Timer timer = new Timer();
                    startTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // The TimerTask runs on the Timer's background thread, so startPing,
                            // which changes views, is posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        startPing();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, WAIT_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reverses the view changes from startPing and stops Background. setServiceOff clears the
     * flag, so checkService does not restore the running view the next time onCreate runs.
     */
    private  void stopThePingFinal() {
        try {
            starter.setVisibility(View.VISIBLE);
            stopper.setVisibility(View.GONE);
            tickBox.setVisibility(View.GONE);
            status.setText(getResources().getString(R.string.offline));
            try{
                stopService(new Intent(PingStarter.this, Background.class));
            }
            catch (Exception e){
                e.printStackTrace();
            }
            happyGaming.setVisibility(View.GONE);
            pinging = false;
            pingData.setText(getResources().getString(R.string.stop));
            spinner.clearAnimation();
            serviceCheck.setServiceOff();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When the device is in priority-only Do Not Disturb, a reminder dialog appears before the
     * interstitial. Otherwise the interstitial path starts directly. Any exception ends the screen
     * with finish.
     */
    public void stopPing(View view) {
        try {
            if (checkDND()) {
                showDontForgetDialog();
            } else {
                showAdmobOnFinal();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * setCancelable(false) means back presses and outside touches do not close the dialog. The
     * enable button is the only way out, and it continues into showAdmobOnFinal.
     */
    private  void showDontForgetDialog(){
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PingStarter.this);
            View view = getLayoutInflater().inflate(R.layout.dont_forget, null);
            alertBuilder.setCancelable(false);
            Button enable = view.findViewById(R.id.enable);
            alertBuilder.setView(view);
            final AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    showAdmobOnFinal();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only on Android 6 and later when the filter is INTERRUPTION_FILTER_PRIORITY.
     * Total silence (NONE), any other filter, older versions and exceptions all give false. For
     * example, the ALL filter returns false, so stopPing skips the dialog.
     */
    private  boolean checkDND(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int interruptionFilter = mNotificationManager.getCurrentInterruptionFilter();
                if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                    return false;
                }else{
                    return interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the Google interstitial, then a MAX one. stopThePingFinal runs after the ad is
     * dismissed or fails to display, or at once when neither ad can show. adShowed is set only in
     * the ad callbacks, so a stop with no ad leaves it false.
     */
    private void showAdmobOnFinal(){
        try {
            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        stopThePingFinal();
                        adShowed = true;
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // A Google interstitial can be shown only once, so the reference is
                        // dropped and adManager reloads as soon as this one is on screen.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        stopThePingFinal();
                        adShowed = true;
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });
                mInterstitialAd.show(PingStarter.this);
            } else {
                if (maxInterstitialAD != null) {
                    maxInterstitialAD.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            // Reloads before stopping, so the next fetchMaxInters, for example on
                            // a back press, can find a fresh ad.
                            adManager.clearAndReload();
                            stopThePingFinal();
                            adShowed = true;
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            stopThePingFinal();
                            adShowed = true;
                        }
                    });
                    // A MAX interstitial object can exist without a loaded ad. isReady guards
                    // showAd, and when it is false the stop goes ahead without an ad.
                    if (maxInterstitialAD.isReady()) {
                        maxInterstitialAD.showAd();
                    } else {
                        stopThePingFinal();
                    }
                } else {
                    stopThePingFinal();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the summary that showData built into the result text and marks the session as on in
     * serviceCheck. It sends no network traffic itself.
     */
    private void doPing() throws Exception {
        try {
            pingData.setText("");
            pingData.setText(pingDataShow);
            serviceCheck.setServiceOn();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by checkService to rebuild the view for a session already marked as on. With no
     * usable network, it shows the offline state and the checkInternet text, then returns without
     * changing serviceCheck's flag. Otherwise it shows the running state, refreshes getInformation
     * and calls doPing. Unlike startPing, it does not restart Background.
     */
    private void setPingStatus() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            Log.e("Activity_Network", "Activity_RECEIVED");

            if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                try {
                    starter.setVisibility(View.VISIBLE);
                    stopper.setVisibility(View.GONE);
                    tickBox.setVisibility(View.GONE);
                    status.setText(getResources().getString(R.string.offline));
                    pinging = false;
                    happyGaming.setVisibility(View.GONE);
                    pingData.setText(getResources().getString(R.string.checkInternet));
                    spinner.clearAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        try {
            pinging = true;
            starter.setVisibility(View.GONE);

            stopper.setVisibility(View.VISIBLE);
            tickBox.setVisibility(View.VISIBLE);

            status.setText(getResources().getString(R.string.online));
            try {
                getInformation();
            }catch (Exception e){
                e.printStackTrace();
            }

            spinner.startAnimation(spinAnimation);
            try{
               doPing();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
        }
    }

    /**
     * Shows at most one interstitial before finishing, and none if a stop already showed one
     * (adShowed). Every path ends in finish: after dismissal, after a display failure, when no ad
     * is ready, or on an exception.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!adShowed) {
                mInterstitialAd = adManager.fetchAd();
                maxInterstitialAD = adManager.fetchMaxInters();
                if (mInterstitialAd != null) {
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            finish();
                            super.onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            mInterstitialAd = null;
                            adManager.clearAndReload();
                            Log.e("TAG", "The ad was shown.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            finish();
                            super.onAdFailedToShowFullScreenContent(adError);
                        }
                    });
                    mInterstitialAd.show(PingStarter.this);
                } else {
                    if (maxInterstitialAD != null) {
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
                                finish();
                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {

                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {

                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                finish();
                            }
                        });
                        if (maxInterstitialAD.isReady()) {
                            maxInterstitialAD.showAd();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending ad retry, so its onFinish cannot call the load methods against views
        // of a destroyed screen.
        if (retryTimer != null) retryTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pingmain_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate goes through onBackPressed, so it gets the same ad and
        // finish handling as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the battery dialog directly, without the preference checks in
     * checkBatteryOptimization, so a user who already answered can still reach it.
     */
    public void checkBatteryOpti(View view) {
        showBatteryDialog();
    }

    /**
     * Shows the battery dialog automatically only when all of these hold: "consent_for_battery" is
     * false, "consentgood" is true, "ratingTimes" is at least 1, the device runs Android 6 or
     * later, and the app is not yet exempt. For example, with "ratingTimes" at 0, no dialog
     * appears even when "consentgood" is true.
     */
    private void checkBatteryOptimization() {
        try {
            boolean askForBattery = sharedPreferences.getBoolean("consent_for_battery", false);
            if (!askForBattery) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                boolean val = sharedPreferences.getBoolean("consentgood", false);
                int openTimes = sharedPreferences.getInt("ratingTimes", 0);
                if (val) {
                    if (openTimes >= 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null) {
                            boolean alreadyIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                            if (!alreadyIgnoring) {
                                showBatteryDialog();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        
    }

    /**
     * Lets a layout control take the same ad-and-finish route as the back key.
     */
    public void go_back(View view) {
        onBackPressed();
    }


    /**
     * Both buttons store "consent_for_battery" as true, so either answer stops the automatic
     * prompt in checkBatteryOptimization. Only yes opens the system request. This dialog stays
     * cancelable, and closing it without a button stores nothing, so the automatic prompt can
     * appear again on a later onCreate.
     */
    public void showBatteryDialog() {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PingStarter.this);
            View view = getLayoutInflater().inflate(R.layout.battery_dialog, null);
            alertBuilder.setView(view);
            Button yes = view.findViewById(R.id.yes200);
            Button no = view.findViewById(R.id.no200);
            final AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    batteryOptimization();
                    editor.putBoolean("consent_for_battery", true).apply();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    editor.putBoolean("consent_for_battery", true).apply();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the system request to exempt this package from battery optimizations, addressed by a
     * "package:" URI. It does this only on Android 6 and later and only while the package is not
     * yet exempt; in every other case nothing happens.
     */
    private void batteryOptimization() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent i = new Intent();
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    i.setData(Uri.parse("package:" + packageName));
                    startActivity(i);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
