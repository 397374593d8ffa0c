/*
 * Settings screen that shows and edits two stored choices, packet size and ping mode. Each is a
 * three-way radio group saved in the default shared preferences. Two switches act on the system
 * directly: Do Not Disturb through the notification manager's interruption filter, and automatic
 * brightness through the system settings. When a needed permission is missing, an explainer dialog
 * sends the user to the matching system settings page and the controls are reset to the device's
 * real state. A banner loads only when the "sub" preference is stored as false, falling through up
 * to three ad units. Leaving the screen goes through an optional reminder dialog and an
 * interstitial before finish.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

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

public class Settingsss extends AppCompatActivity {

    /**
     * Interstitials fetched from adManager at the moment of leaving. AdMob's is tried before
     * MAX's, and the AdMob reference is set to null once that ad has been shown.
     */
    InterstitialAd mInterstitialAd;
    private MaxInterstitialAd maxInterstitialAD;
    /**
     * Built in onCreate with this activity. It supplies both interstitials and is asked to clear
     * and reload after one is shown.
     */
    AdGlobalInters adManager;
    Context context;
    RadioGroup regions, freq;
    RadioButton small, med, large, high, freqMed, low;
    /**
     * One editor is kept for the whole screen. Every radio choice writes through it and calls
     * apply, which updates the in-memory preferences at once and saves to disk in the background.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    SwitchCompat swDND, swAutoBright;
    private NotificationManager mNotificationManager;
    /**
     * Static so the static setVolume can reach it. It is null until onCreate assigns it, and
     * setVolume's try catches the failure if it is called earlier.
     */
    private static AudioManager audio;
    /**
     * Music volume as a whole percent of the stream maximum, captured at the end of onCreate and
     * re-applied when Do Not Disturb is switched on. It stays 0 if that read fails.
     */
    int nowVol;
    /**
     * Outer banner area, made invisible when no banner is to load. An invisible view still takes
     * its space in the layout. adContainerView receives the AdView itself.
     */
    RelativeLayout adContainer;
    private AdView adView;
    FrameLayout adContainerView;
    private final String mTAG = Settingsss.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout cannot be inflated, a toast is shown and creation continues. Every later
        // findViewById then returns null, and the try blocks around each following step catch the
        // resulting exceptions.
        try {
            setContentView(R.layout.settings);
        } catch (Exception e) {
            Toast.makeText(this, "Device not Supported", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        context = getApplicationContext();
        try {
            adManager = new AdGlobalInters(Settingsss.this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        adContainerView = findViewById(R.id.ad_view_container);
        adContainer = findViewById(R.id.adContainer);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order matters. Views are found first, then setDefaultStatus checks the buttons from
        // stored and system state, and only after that are listeners attached. Restoring the saved
        // choices therefore neither writes them back to preferences nor triggers permission
        // prompts.
        setFindViews();

        setDefaultStatus();

        setOnCheckListeners();

        try {
            // The default is true, so a missing key hides the ad area and the banner loads only
            // once "sub" has been stored as false.
            if (!sharedPreferences.getBoolean("sub",true)) loadBannerAd();
            else adContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            swDND.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Before Android M there is no interruption filter to set, so the switch is
                    // pushed back off. That setChecked re-enters this listener with false, where
                    // the same reset changes nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isChecked) {
                            // Switching on selects priority mode and then restores the music
                            // stream to the percentage recorded in onCreate. Switching off allows
                            // all interruptions again.
                            changeInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                            Log.e("nowVol", "" + nowVol);
                            setVolume(nowVol);
                        } else {
                            changeInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                        }
                    } else {
                        swDND.setChecked(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            swAutoBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // From M on, writing system settings needs a permission the user grants, so
                    // setAutoBright checks it first. Earlier versions write directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setAutoBright(isChecked);
                    } else {
                        writeAutoBright(isChecked);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reads the music volume as a fraction of the stream maximum and truncates it to a
            // whole percent. Example: step 7 of 15 is 0.4667, stored as 46, which setVolume later
            // rounds back to step 7.
            double nowVolPercentage = (double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            nowVol = (int) (nowVolPercentage * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadBannerAd() {
        try {
            // Posting defers the load until the container has been laid out, so getAdSize can read
            // its real width instead of 0.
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
     * First of three banner units tried in turn. A failed load here starts loadBanner2 with a
     * second unit; its failure starts loadBanner3, whose AdView has no listener, so the chain ends
     * there. Each step makes a fresh AdView and clears the container first, so the container holds
     * one banner at a time.
     */
    private void loadBanner() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.banner));

            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();

            adView.setAdSize(adSize);
            Bundle extras = new Bundle();
            // The collapsible extra asks AdMob for a collapsible banner anchored at the bottom
            // edge. All three attempts send the same extra.
            extras.putString("collapsible", "bottom");
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

            adContainerView.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    loadBanner2();
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }
            });
            adView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadBanner2() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.BannerAdPlus));

            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Last fallback; from here a failure goes no further.
                    loadBanner3();
                    // Code to be executed when an ad request fails.
                }
            });
            adContainerView.addView(adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBanner3() {
        try {
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.bannerBK));

            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();

            adView.setAdSize(adSize);

            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

            adContainerView.addView(adView);

            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the available width from pixels to density-independent pixels for an anchored
     * adaptive banner in the current orientation. Example: a container 1080 px wide at density
     * 2.75 gives 392.7, cast down to 392 dp. A width of 0, read before layout, falls back to the
     * full screen width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Writes only when checkSystemWritePermission returns true. When it does not, that method has
     * already shown the explainer and reset the controls, so nothing is written here.
     */
    private void setAutoBright(boolean enable) {
        try {
            boolean canWrite = checkSystemWritePermission();
            if (canWrite) {
                writeAutoBright(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the brightness mode for the whole device, not only this window. If the system
     * refuses the write, the exception is caught and logged and the switch keeps the position the
     * user gave it.
     */
    private void writeAutoBright(boolean enable) {
        try {
            if (enable) {
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only on M or later while the app may write system settings. Otherwise the
     * explainer is shown and setDefaultStatus puts every control back to stored and live state.
     * While the mode is still manual, that unchecks the brightness switch the user just turned on.
     * Below M, or after an exception, the result is false.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                retVal = Settings.System.canWrite(Settingsss.this);
                if (!retVal) {
                    showAutoBrightExplainer();
                    setDefaultStatus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    private void openAndroidPermissionsMenu() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the write-settings entry for this app rather than a general
            // list.
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If notification policy access is missing, the user is sent to the explainer. Unchecking the
     * switch from within its own listener does not fire that listener again, so the explainer
     * shows once.
     */
    protected void changeInterruptionFilter(int interruptionFilter) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mNotificationManager.isNotificationPolicyAccessGranted()) {
                    mNotificationManager.setInterruptionFilter(interruptionFilter);
                } else {
                    showDndExplainer();
                    swDND.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * nowVol is a percent, 0 to 100, turned into a stream index by rounding. Example: 46 with
     * max 15 gives 6.9, set as 7, the step it was read from. The flag asks for no feedback sound
     * or vibration.
     */
    public static void setVolume(int nowVol) {
        try {
            float percent = nowVol;
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int targetVol = Math.round((percent / 100) * max);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelable dialog whose button dismisses it and opens the system page where notification
     * policy access is granted. Access is checked again only the next time the switch is turned
     * on.
     */
    private void showDndExplainer() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dnd_explainer, null);
            builder.setCancelable(true);
            Button enable = view.findViewById(R.id.enable);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    try {
                        Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(settingsIntent);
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
     * Same pattern for brightness. The button closes the dialog and opens this app's
     * write-settings page through openAndroidPermissionsMenu.
     */
    private void showAutoBrightExplainer() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.auto_brighter, null);
            builder.setCancelable(true);
            Button enable = view.findViewById(R.id.enable);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    openAndroidPermissionsMenu();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so the back key and outside taps cannot close it. Its button is the only way
     * on, and it continues to the interstitial and finish exactly as onBackPressed does when Do
     * Not Disturb is not in priority mode.
     */
    private void showDontForgetDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = getLayoutInflater().inflate(R.layout.dont_forget, null);
            builder.setCancelable(false);
            Button enable = view.findViewById(R.id.enable);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    showAdmobOnBack();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has the public, single-View-parameter signature the framework requires for a layout onClick
     * handler, and leads into the same exit path as the back key.
     */
    public void go_back(View view) {
        onBackPressed();
    }

    private void setFindViews() {
        try {
            regions = findViewById(R.id.regions);
            freq = findViewById(R.id.freq);
            small = findViewById(R.id.small);
            med = findViewById(R.id.medium);
            large = findViewById(R.id.large);
            high = findViewById(R.id.high);
            freqMed = findViewById(R.id.freqmedium);
            low = findViewById(R.id.low);
            swDND = findViewById(R.id.swDND);
            swAutoBright = findViewById(R.id.swAutoBright);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the radio buttons from the stored indices. A missing key reads as 0, which selects
     * small and high. Any value other than 0, 1 or 2 leaves the group untouched. The switches
     * follow live system state: Do Not Disturb is on for the priority filter and off for none, and
     * other filters leave it as it is. Brightness is on for automatic and off for manual. Each
     * switch read has its own try, so one failing does not skip the other.
     */
    private void setDefaultStatus() {
        try {
            if (sharedPreferences.getInt("packetSizeNumber", 0) == 0) {
                small.setChecked(true);
            } else if (sharedPreferences.getInt("packetSizeNumber", 0) == 1) {
                med.setChecked(true);
            } else if (sharedPreferences.getInt("packetSizeNumber", 0) == 2) {
                large.setChecked(true);
            }
            if (sharedPreferences.getInt("pingModeNumber", 0) == 0) {
                high.setChecked(true);
            } else if (sharedPreferences.getInt("pingModeNumber", 0) == 1) {
                freqMed.setChecked(true);
            } else if (sharedPreferences.getInt("pingModeNumber", 0) == 2) {
                low.setChecked(true);
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
                        swDND.setChecked(false);
                    } else if (mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
                        swDND.setChecked(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    swAutoBright.setChecked(true);
                } else if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    swAutoBright.setChecked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only while the priority filter is active. Every other filter, any version before M and
     * any exception give false, so the reminder on leaving appears only in priority mode.
     */
    private boolean checkDND() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
                    return false;
                } else if (mNotificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each choice stores two values: the index 0 to 2 that setDefaultStatus reads back, and the
     * matching label from the string resources under a second key.
     */
    private void setOnCheckListeners() {
        try {
            regions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.small) {
                            // The button is already checked when this runs, so setChecked(true)
                            // changes nothing and fires no further callback.
                            small.setChecked(true);
                            editor.putInt("packetSizeNumber", 0).apply();
                            editor.putString("packetSize", getResources().getString(R.string.small)).apply();
                        }
                        if (checkedId == R.id.medium) {
                            med.setChecked(true);
                            editor.putInt("packetSizeNumber", 1).apply();
                            editor.putString("packetSize", getResources().getString(R.string.medium)).apply();
                        }
                        if (checkedId == R.id.large) {
                            large.setChecked(true);
                            editor.putInt("packetSizeNumber", 2).apply();
                            editor.putString("packetSize", getResources().getString(R.string.large)).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            freq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.high) {
                            high.setChecked(true);
                            editor.putInt("pingModeNumber", 0).apply();
                            editor.putString("pingMode", getResources().getString(R.string.high)).apply();
                        }
                        if (checkedId == R.id.freqmedium) {
                            freqMed.setChecked(true);
                            editor.putInt("pingModeNumber", 1).apply();
                            // The middle ping mode stores the same R.string.medium label that the
                            // medium packet size uses.
                            editor.putString("pingMode", getResources().getString(R.string.medium)).apply();
                        }
                        if (checkedId == R.id.low) {
                            low.setChecked(true);
                            editor.putInt("pingModeNumber", 2).apply();
                            editor.putString("pingMode", getResources().getString(R.string.low)).apply();
                        }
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
     * Opens a fixed web address in whatever app handles it. If none can, startActivity throws and
     * the exception is caught.
     */
    public void openPP(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://pingapp.example/privacy-policy/"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate goes through the same exit path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The default back behaviour is not called. The activity finishes through showAdmobOnBack,
     * directly or after an ad, and finishes here only if this check throws. In priority mode a
     * reminder dialog comes first.
     */
    @Override
    public void onBackPressed() {
        try {
            if (checkDND()) {
                showDontForgetDialog();
            } else showAdmobOnBack();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Tries the AdMob interstitial first, then the MAX one, and otherwise finishes at once. When
     * an ad is shown, finish runs from its callback once the ad is dismissed or hidden, or if it
     * fails to display, so the screen closes only after the ad.
     */
    private void showAdmobOnBack( ) {
        try {

            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();



            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        finish();
                        // Called when fullscreen content failed to show.

                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }
                });


                mInterstitialAd.show(Settingsss.this);
            } else  if ( maxInterstitialAD != null )
            {
                MaxAdListener listener = new MaxAdListener() {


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
                };
                maxInterstitialAD.setListener(listener);
                // A MAX ad that is still loading is not waited for. The activity finishes at once
                // and the listener set above is not used.
                if (maxInterstitialAD.isReady()) {
                    maxInterstitialAD.showAd();
                }else
                {
                    finish();
                }

            } else{
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
