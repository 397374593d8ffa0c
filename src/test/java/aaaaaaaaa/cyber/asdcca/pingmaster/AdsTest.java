/*
 * Robolectric tests of the app's ad flows, run through its real activities and default shared
 * preferences. The main looper stays paused, so ad loads, shows and dismissals only complete when
 * idle() runs. Interstitial tests load an ad through AdGlobalInters before pressing start on
 * MainActivity. Rewarded tests check the "coins" count and the "adShow" flag that removing ads
 * clears for three sessions.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The interstitial before the ping screen, and the coins screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void nonSubscriber() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Written before any activity is built, so every test runs as a non-subscriber.
        prefs.edit().putBoolean("sub", false).apply();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Activity activity) {
        // A bare call, as after each setup, discards launches made while building the screen, so
        // later checks see only the launch under test.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Starts the interstitial loading afresh from the entry screen's call, then lets it answer. */
    private AdGlobalInters loadInterstitial() {
        Activity privacy = Robolectric.buildActivity(PrivacyPage.class).get();
        AdGlobalInters ads = new AdGlobalInters(app, privacy);
        // The load answers only once the looper runs, so fetchAd is read after idling.
        ads.clearAndReload();
        idle();
        return ads;
    }

    @Test
    public void startShowsLoadedInterstitialThenOpensPingScreen() {
        AdGlobalInters ads = loadInterstitial();
        assertNotNull(ads.fetchAd());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main);
        main.startGamingPing(null);
        // Right after the call nothing is launched; idling closes the shown interstitial, and only
        // then is PingStarter started.
        assertNull("the ad is showing, nothing started yet", next(main));
        idle();
        assertEquals(PingStarter.class.getName(), next(main));
        assertNotNull("the next interstitial is loaded", ads.fetchAd());
    }

    @Test
    public void offlineNeitherInterstitialLoadsAndStartGoesStraightOn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network neither interstitial loads, and start launches PingStarter
        // without any idle in between.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdGlobalInters ads = loadInterstitial();
        assertNull(ads.fetchAd());
        assertNull(ads.fetchMaxInters());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main);
        main.startGamingPing(null);
        assertEquals(PingStarter.class.getName(), next(main));
    }

    @Test
    public void rewardedVideoClosedBeforeItsRewardLoadsTheNextOne() throws Exception {
        prefs.edit().putInt("coins", 0).apply();
        CollectCoins coins = Robolectric.buildActivity(CollectCoins.class).setup().get();
        idle();
        View watch = coins.findViewById(R.id.watchVideo);
        assertTrue(watch.isEnabled());
        // The user closes the video early: the ads SDK reports only its dismissal.
        Field loaded = CollectCoins.class.getDeclaredField("mRewardedAd");
        // Reflection reaches the private loaded ad so its dismissal callback can be fired by hand;
        // renaming mRewardedAd breaks this test.
        loaded.setAccessible(true);
        ((RewardedAd) loaded.get(coins)).getFullScreenContentCallback().onAdDismissedFullScreenContent();
        // The button stays disabled while the next video loads, and coins stay at 0 because no
        // reward arrived.
        assertFalse(watch.isEnabled());
        idle();
        assertTrue(watch.isEnabled());
        assertEquals(0, prefs.getInt("coins", -1));
    }

    @Test
    public void threeRewardedVideosMake75CoinsAndRemovingAdsLastsThreeSessions() {
        prefs.edit().putInt("coins", 0).putBoolean("adShow", true).putInt("sessions", 0).apply();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(home);
        home.startCoins(null);
        // The launch is only recorded, so the test builds CollectCoins itself.
        assertEquals(CollectCoins.class.getName(), next(home));

        CollectCoins coins = Robolectric.buildActivity(CollectCoins.class).setup().get();
        View watch = coins.findViewById(R.id.watchVideo);
        View remove = coins.findViewById(R.id.removeAds);
        // Each round idles until a video is loaded, watches it, then idles so the reward lands: 3
        // × 25 = 75 coins.
        for (int i = 0; i < 3; i++) {
            idle();
            assertTrue(watch.isEnabled());
            assertTrue(watch.performClick());
            idle();
        }
        assertEquals(75, prefs.getInt("coins", 0));
        assertEquals("75", ((TextView) coins.findViewById(R.id.coinsCollected)).getText().toString());
        assertEquals(View.VISIBLE, remove.getVisibility());

        assertTrue(remove.performClick());
        assertEquals(false, prefs.getBoolean("adShow", true));
        // Each new MainActivity counts a session: adShow reads false after sessions 1 and 2, and
        // true after session 3.
        for (int session = 1; session <= 3; session++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(session == 3, prefs.getBoolean("adShow", false));
        }
    }
}
