/*
 * Lets the user earn coins by watching rewarded video ads and spend 75 of them to turn ads off.
 * The coin balance is kept under "coins" in the default SharedPreferences, and each earned reward
 * adds 25. onCreate loads the preferences before it reads the balance, then asks for one rewarded
 * ad. loadRewarded keeps that ad in mRewardedAd and showRewarded plays it. After each ad, either
 * the reward listener or the dismissal callback asks for the next one. While an ad is loading, the
 * watch button stays disabled and the progress bar is shown.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class CollectCoins extends AppCompatActivity {
    Button removeAds, watchVideo;
    ProgressBar progressBar;
    TextView coinsCollected,skipper;
    /**
     * Set in setPrefandActionBar and null before it runs, so any read or write of the coin balance
     * or "adShow" depends on that call having succeeded.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private final String TAG = "CollectCoins";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.collect_coins);
        } catch (Exception e) {
            Toast.makeText(this, "Device not Supported", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Must run before the block that reads the balance. If it fails, the NullPointerException
        // there is caught and the coin text and buttons keep their layout state.
        try {
            setPrefandActionBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            watchVideo = findViewById(R.id.watchVideo);
            removeAds = findViewById(R.id.removeAds);
            progressBar = findViewById(R.id.prg);
            coinsCollected = findViewById(R.id.coinsCollected);
            skipper = findViewById(R.id.skipper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Appending "" turns the int into a String, so setText takes it as text rather than as
            // a resource id.
            coinsCollected.setText(sharedPreferences.getInt("coins", 0) + "");
            // 75 coins are needed to remove ads
            if (sharedPreferences.getInt("coins", 0) >= 75) {
                removeAds.setVisibility(View.VISIBLE);
                watchVideo.setVisibility(View.GONE);
            } else {
                removeAds.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loadRewarded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and behaves the same as the action bar's up
     * arrow.
     */
    public void go_back(View view) {
        onBackPressed();
    }

    /**
     * Holds at most one loaded ad. Null means none is ready: it is cleared when an ad is dismissed
     * or fails to load.
     */
    private RewardedAd mRewardedAd;

    private void loadRewarded() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The load is asynchronous. The watch button is enabled only in onAdLoaded, so
            // showRewarded cannot be reached through that button before an ad exists.
            RewardedAd.load(this, getString(R.string.rewarded),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            watchVideo.setText(getString(R.string.watch_video));
                            watchVideo.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            // The callback is attached to each new ad, so every dismissal clears
                            // the reference and re-arms the loading state.
                            mRewardedAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            Log.d(TAG, "Ad was dismissed.");
                                            mRewardedAd = null;
                                            try {
                                                // An earned reward has already disabled the button
                                                // and asked for the next ad; an ad closed before
                                                // its reward asks for it here.
                                                if (watchVideo.isEnabled()) loadRewarded();
                                                // The isEnabled check above must come before the
                                                // disable below, or an ad closed early would never
                                                // trigger another load.
                                                skipper.setText(getString(R.string.videoSkip));
                                                watchVideo.setText(getString(R.string.loadingWait));
                                                watchVideo.setEnabled(false);
                                                progressBar.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            // The button stays disabled with this text and no retry is made, so
                            // the user must reopen the screen to try again.
                            watchVideo.setText("Error :(");
                            progressBar.setVisibility(View.GONE);
                            mRewardedAd = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAdd(View view) {
        try {
            // Ads are switched off before the coins are deducted. Both writes go through apply,
            // which saves in the background.
            editor.putBoolean("adShow", false).apply();
            // For example, a balance of 100 becomes 25.
            int coins = sharedPreferences.getInt("coins", 0) - 75;
            editor.putInt("coins", coins).apply();
            removeAds.setVisibility(View.GONE);
            coinsCollected.setText(coins + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAd(View view) {
        showRewarded();
    }

    /**
     * With no ad ready, this only logs and the balance is untouched.
     */
    public void showRewarded() {
        try {
            if (mRewardedAd != null) {
                mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Log.d(TAG, "The user earned the reward.");
                        try {
                            // For example, 50 becomes 75, which shows the remove button and loads
                            // no further ad, while 25 becomes 50, which disables the button and
                            // loads the next ad.
                            int coins = sharedPreferences.getInt("coins", 0) + 25;
                            editor.putInt("coins", coins).apply();
                            coinsCollected.setText(coins + "");
                            if (coins >= 75) {
                                try {
                                    removeAds.setVisibility(View.VISIBLE);
                                    watchVideo.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The reload happens here while the button is disabled, so the later
                            // dismissal sees it disabled and does not load a second ad.
                            if (coins < 75) {
                                try {
                                    watchVideo.setText(getString(R.string.loadingWait));
                                    watchVideo.setEnabled(false);
                                    progressBar.setVisibility(View.VISIBLE);
                                    loadRewarded();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Clears the skip notice that a dismissal writes into skipper.
                            skipper.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.d(TAG, "The rewarded ad wasn't ready yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the up arrow handled in onOptionsItemSelected and opens the preferences with the
     * application context. Each part has its own try, so a missing action bar still lets the
     * preferences load.
     */
    private void setPrefandActionBar() {
        try {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This is the up arrow enabled in setPrefandActionBar, and it is treated as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
