/*
 * Shows one article taken from the launching intent's extras: a title, five text parts joined by
 * blank lines, an image loaded with Glide, and a link opened from read_more. Both read_more and
 * back first try an AdMob interstitial and then an AppLovin MAX interstitial. The exit action
 * (open the link, or return to MainActivity) runs when the ad closes, when it fails, or when
 * neither ad is available. A collapsible adaptive banner loads after layout and falls back to a
 * second ad unit if the first fails. The pulse animator started in onCreate is kept in a field so
 * onDestroy can cancel it.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Reading extends AppCompatActivity {
    Context context;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private final String TAG = MainActivity.class.getSimpleName();
    AdGlobalNative adNative;
    TextView titleView, articleView;
    ImageView imageView;
    /**
     * Both interstitial fields are fetched again from adManager on every read_more or back press.
     * mInterstitialAd is cleared once its ad has been shown.
     */
    InterstitialAd mInterstitialAd;
    private MaxInterstitialAd maxInterstitialAD;
    AdGlobalInters adManager;
    private AdView adView;
    FrameLayout adContainerView,frameLayout;
    Button read_more;
    ObjectAnimator pulseAnimator;
    /**
     * These start empty and keep that value when the intent has no extras, or when reading them
     * throws.
     */
    String title= "",article = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading);
        // The application context is stored here, but both ad helpers receive the activity itself.
        this.context = getApplicationContext();
        titleView = findViewById(R.id.title_article);
        articleView=findViewById(R.id.article);
        adContainerView = findViewById(R.id.ad_view_container);
        imageView=findViewById(R.id.imageView);
        read_more=findViewById(R.id.read_more);

        // If either ad helper fails to build, adManager stays null. Both ad paths then throw and
        // are caught, so read_more does nothing and back only closes the screen.
        try {
            adManager =new AdGlobalInters(Reading.this,this);
            adNative =new AdGlobalNative(Reading.this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            this.editor = sharedPreferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The null check guards only this block. The image and art7 lookups below read extras
            // without it and rely on their own catch blocks.
            if(getIntent().getExtras()!=null){
            // A missing "title" makes get return null, so toString throws here and nothing in this
            // block runs.
            Log.e("NotificationTag", getIntent().getExtras().get("title").toString());
            title = getIntent().getExtras().get("title").toString();
            // For example, art1 "A" through art5 "E" give "A\n\nB\n\nC\n\nD\n\nE". If any of art1
            // to art5 is missing, this line throws before either setText, so neither view changes.
            article = getIntent().getExtras().get("art1").toString() + "\n\n" + getIntent().getExtras().get("art2").toString() + "\n\n" + getIntent().getExtras().get("art3").toString() + "\n\n" + getIntent().getExtras().get("art4").toString() + "\n\n" + getIntent().getExtras().get("art5").toString();
            titleView.setText(title);
            articleView.setText(article);}
        } catch (Exception e) {
            e.printStackTrace();
        }

         try {
              // Extra art6 is the image source. The placeholder shows while it loads and the error
              // drawable shows if loading fails. A missing art6 throws before into, so the view
              // keeps its layout image.
              Glide.with(this).
                    load(getIntent().getExtras().get("art6").toString()).
                    placeholder(R.drawable.happy_gaming).
                    error(R.drawable.happy_gaming).
                    into(imageView);}
        catch (Exception e) {
            e.printStackTrace();
        }

        // Only queues the banner work. The real load waits for the container's post so its width
        // is measured.
        loadBannerAd();
        startPulsingAnimation(read_more);
    }
    /**
     * Scales the button 1 to 1.2 to 1 on both axes over 2000 ms and repeats until onDestroy
     * cancels it.
     */
    public void startPulsingAnimation(Button button) {
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                button,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f)
        );

        pulseAnimator.setDuration(2000); // Set the duration (in milliseconds)
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.start();
    }

    @Override
    protected void onDestroy() {
        // The animator repeats forever and holds the button, so it must be stopped here. onCreate
        // always sets it, so it is not null here.
        pulseAnimator.cancel();
        super.onDestroy();
    }
    public void go_back(View view) {
        // Sends the layout's back control through the same ad-then-leave path as the system back
        // key.
        onBackPressed();
    }
    /**
     * Order is AdMob first, then MAX only when AdMob returned null. The art7 link opens after the
     * ad is dismissed or fails, or at once when no ad is ready.
     */
    public void read_more(View view) {
        try {
            mInterstitialAd = adManager.fetchAd();
            // The MAX ad is fetched even when the AdMob ad is used; it is just not shown in that
            // case.
            maxInterstitialAD = adManager.fetchMaxInters();
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try {
                            // Opening the link only after dismissal makes the browser appear once
                            // the ad has closed.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().get("art7").toString()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // A shown AdMob interstitial can't be shown again. The field is cleared
                        // and the manager reloads so the next tap gets a fresh ad.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().get("art7").toString()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });
                mInterstitialAd.show(Reading.this);
            } else {
                if (maxInterstitialAD != null) {

                    // A new listener is set on each tap and replaces the one from the previous
                    // tap.
                    maxInterstitialAD.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            // Reloads only after a successful hide; a display failure opens the
                            // link without reloading.
                            adManager.clearAndReload();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().get("art7").toString()));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().get("art7").toString()));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // If the MAX ad isn't ready, the link opens at once instead of waiting for a
                    // load.
                    if (maxInterstitialAD.isReady()) {
                        maxInterstitialAD.showAd();
                    } else {
                        // These two launches have no inner try. A missing art7 lands in the outer
                        // catch, which only logs, so the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().get("art7").toString()));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().get("art7").toString()));
                    startActivity(intent);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same order as read_more, but leaving starts MainActivity and finishes this screen. On any
     * exception the screen only finishes.
     */
    private void showAdmobOnBack() {

        try {
            mInterstitialAd = adManager.fetchAd();
            maxInterstitialAD = adManager.fetchMaxInters();
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Finishing after starting MainActivity removes this screen from the back
                        // stack.
                        startActivity(new Intent(Reading.this, MainActivity.class));
                        finish();
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Same reason as in read_more: a shown ad can't be reused, so a new one is
                        // requested.
                        mInterstitialAd = null;
                        adManager.clearAndReload();
                        Log.e("TAG", "The ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        startActivity(new Intent(Reading.this, MainActivity.class));
                        finish();
                        super.onAdFailedToShowFullScreenContent(adError);
                    }
                });
                mInterstitialAd.show(Reading.this);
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
                            // Reload comes first so the next back press or tap can find a fresh
                            // MAX ad.
                            adManager.clearAndReload();
                            startActivity(new Intent(Reading.this, MainActivity.class));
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
                            // Unlike the other exits, a MAX display failure only finishes and does
                            // not start MainActivity.
                            finish();
                        }
                    });
                    if (maxInterstitialAD.isReady()) {
                        maxInterstitialAD.showAd();
                    } else {
                        startActivity(new Intent(Reading.this, MainActivity.class));
                        finish();

                    }
                } else {
                    startActivity(new Intent(Reading.this, MainActivity.class));
                    finish();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }
    @Override
    public void onBackPressed() {
        try {
            // showAdmobOnBack catches its own exceptions, so this catch is a second guard.
            // super.onBackPressed is never called; leaving happens only through finish.
            showAdmobOnBack();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }//onBackPressed
   private void loadBannerAd() {
        try {
            // A posted Runnable runs after the container has been laid out, so getAdSize can
            // usually read a real width.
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
    private void loadBanner() {
        try {
            // A new AdView is built on each call, and removeAllViews drops any earlier one from
            // the container.
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.banner));
            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            Bundle extras = new
                    Bundle();

            // The "collapsible" extra with value "bottom" requests a collapsible banner anchored
            // at the bottom edge.
            extras.putString("collapsible", "bottom");
            AdRequest adRequest = new
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adContainerView.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Falls back once to the second unit. loadBanner2 sets no listener, so a
                    // second failure stops the retries.
                    loadBanner2();

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdImpression() {

                }
            });
            adView
                    .loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadBanner2() {
        try {
            // Create an ad request with collapsible extras.
            adView = new AdView(this);
            // Same setup as loadBanner, but using the BannerAdPlus unit and with no failure
            // listener.
            adView.setAdUnitId(getResources().getString(R.string.BannerAdPlus));
            adContainerView.removeAllViews();
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            Bundle extras = new
                    Bundle();

            extras.putString("collapsible", "bottom");
            AdRequest adRequest = new
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adContainerView.addView(adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // The width is 0 if the container hasn't been laid out yet; the full screen width is then
        // used instead.
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Converts pixels to dp. For example, 1080 px at density 2.625 gives 411.43, which is
        // truncated to 411 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate goes through the same ad-then-leave path as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
