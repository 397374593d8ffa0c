/*
 * Robolectric tests of the home screen, MainActivity: where each menu button leads, and the share
 * chooser. They also cover the count of openings kept in "ratingTimes" and the rating dialog it
 * brings on back, and how the "sub" flag fares when billing cannot be reached. Buttons are found
 * by their shown text through FirstRunTest's static helpers, so renaming a string resource changes
 * what these tests click.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static aaaaaaaaa.cyber.asdcca.pingmaster.FirstRunTest.idle;
import static aaaaaaaaa.cyber.asdcca.pingmaster.FirstRunTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aaaaaaaaa.cyber.asdcca.pingmaster.hardware.HardwareTest;
import aaaaaaaaa.cyber.asdcca.pingmaster.speetesta.SpeedTestInternet;
import aaaaaaaaa.cyber.asdcca.pingmaster.wifitest.WifiTest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity open() {
        // Idling after setup lets work queued during creation land before any check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void click(MainActivity main, int text) {
        FirstRunTest.click(main.getWindow().getDecorView(), main.getString(text));
        // Idled after each click so queued work finishes before the launch is read.
        idle();
    }

    /** The third opening, then back: the rating dialog. */
    private MainActivity ratingDialog() {
        // Stored as 2, so this opening makes it 3, the count at which back shows the dialog.
        prefs.edit().putInt("ratingTimes", 2).apply();
        MainActivity main = open();
        main.onBackPressed();
        return main;
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = open();
        // Kept in step with screens below: button i must open screens[i], and help comes last
        // because it finishes home.
        int[] buttons = {R.string.header_main_menu, R.string.speed_test, R.string.wifi_test, R.string.hardware_test,
                R.string.settings, R.string.feedback, R.string.go_premium, R.string.collect_coins, R.string.help};
        Class<?>[] screens = {PingStarter.class, SpeedTestInternet.class, WifiTest.class, HardwareTest.class,
                Settingsss.class, GiveFeedback.class, SubscriptionPremium.class, CollectCoins.class, Onboarding2.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each next call pops this click's launch, so a click that launched twice would shift
            // every later check.
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), next(main));
        }
        assertTrue("help replaces home", main.isFinishing());
    }

    @Test
    public void shareOffersATextWithTheStoreLink() {
        MainActivity main = open();
        click(main, R.string.share_app);
        // Share starts a chooser around an ACTION_SEND text/plain intent whose text begins with
        // tell_others and carries the store page link for this package.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.tell_others)));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
    }

    @Test
    public void openingsAreCountedAndBackAfterTheThirdAsksForARating() {
        // Openings 1, 2 and 3 store ratingTimes 1, 2 and 3. Back finishes home after the first
        // two; the third shows the dialog instead, and home stays open.
        for (int opening = 1; opening <= 3; opening++) {
            MainActivity main = open();
            assertEquals(opening, prefs.getInt("ratingTimes", 0));
            main.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(opening == 3, dialog != null && dialog.isShowing());
            assertEquals(opening < 3, main.isFinishing());
        }
    }

    @Test
    public void backClosesWithoutAskingWhenOfflineOrAlreadyRated() {
        // Already rated: back finishes home even past three openings.
        prefs.edit().putInt("ratingTimes", 5).putBoolean("rated", true).apply();
        MainActivity main = open();
        main.onBackPressed();
        assertTrue(main.isFinishing());

        prefs.edit().putBoolean("rated", false).apply();
        // Not rated but offline: back still finishes home, and no dialog is ever created.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = open();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateStoresRatedAndOpensTheStoreLink() {
        MainActivity main = ratingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FirstRunTest.click(dialog.getWindow().getDecorView(), main.getString(R.string.rate_now));
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("rated", false));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void noThanksStoresRatedAndCloses() {
        MainActivity main = ratingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No thanks closes the dialog, stores rated and finishes home without opening the store.
        FirstRunTest.click(dialog.getWindow().getDecorView(), main.getString(R.string.no_thanks));
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("rated", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeWithBillingUnavailableLeavesSubAsItIs() {
        // With billing unavailable, a stored sub of true is left as it is and the ad container
        // stays hidden.
        prefs.edit().putBoolean("sub", true).apply();
        MainActivity main = open();
        assertTrue(prefs.getBoolean("sub", false));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.adContainer).getVisibility());
    }
}
