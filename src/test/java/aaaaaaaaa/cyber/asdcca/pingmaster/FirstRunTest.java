/*
 * Robolectric tests of the onboarding screens, the entry screen PrivacyPage and Loading. Each
 * checks which activity a screen starts, whether it finishes itself and what it writes to the
 * default shared preferences. The static helpers idle, next and click are shared with HomeTest.
 * click finds buttons by their shown text, so these tests follow the string resources rather than
 * view ids. Tests that need ads first prime AdGlobalInters or BannerAdManager, with the network
 * cut where no ad should load.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Onboarding, the entry screen's back and news launches, and Loading. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Package-visible and static so HomeTest can import it; runs all tasks queued on the paused
     * main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity activity) {
        // Removes the oldest recorded launch and gives its class name, or null when nothing was
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Clicks the shown button whose text is exactly that string. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText matches any view whose text contains the string, ignoring case, so
            // only a Button with exactly equal text is clicked, and the first such one wins.
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                assertTrue(view.performClick());
                return;
            }
        }
        // No exact match fails the test rather than clicking a near match.
        fail("no button " + text);
    }

    private static void click(Activity activity, int text) {
        // Resolves the string resource, then searches the whole window's decor view.
        click(activity.getWindow().getDecorView(), activity.getString(text));
    }

    @Test
    public void nextThenGetStartedShowsTheInterstitialAndLeadsHomeStoringSkipper() {
        // Primes an interstitial while online so Get started has one to show.
        new AdGlobalInters(app, Robolectric.buildActivity(PrivacyPage.class).get()).clearAndReload();
        idle();
        Onboarding1 first = Robolectric.buildActivity(Onboarding1.class).setup().get();
        click(first, R.string.next);
        assertEquals(Onboarding2.class.getName(), next(first));
        assertTrue(first.isFinishing());
        // Next alone does not mark onboarding as done; only leaving for home stores skipper.
        assertFalse(prefs.contains("skipper"));

        Onboarding2 second = Robolectric.buildActivity(Onboarding2.class).setup().get();
        click(second, R.string.get_started);
        // Home is started only once idling closes the ad; the screen then finishes and skipper is
        // true.
        assertNull("the interstitial shows first", next(second));
        idle();
        assertEquals(MainActivity.class.getName(), next(second));
        assertTrue(second.isFinishing());
        assertTrue(prefs.getBoolean("skipper", false));
    }

    @Test
    public void skipOnEitherScreenWithNoAdLeadsHomeStoringSkipper() {
        // Offline, so no interstitial loads and skip goes straight to home on both screens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new AdGlobalInters(app, Robolectric.buildActivity(PrivacyPage.class).get()).clearAndReload();
        idle();
        for (Class<? extends Activity> screen : new Class[] {Onboarding1.class, Onboarding2.class}) {
            // Cleared on each pass so a skipper left by the first screen cannot satisfy the check
            // for the second.
            prefs.edit().clear().apply();
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            click(activity, R.string.skip);
            // The screen's simple name is the failure message, so a failure names the screen that
            // went wrong.
            assertEquals(screen.getSimpleName(), MainActivity.class.getName(), next(activity));
            assertTrue(activity.isFinishing());
            assertTrue(prefs.getBoolean("skipper", false));
        }
    }

    @Test
    public void secondOnboardingScreenShowsTheBannerPreloadedOnTheEntryScreen() {
        // Cleared first so the banner comes only from the PrivacyPage built below, whose setup
        // preloads it; Onboarding2 then shows that same AdView as the container's sole child.
        BannerAdManager.getInstance().clear();
        Robolectric.buildActivity(PrivacyPage.class).setup();
        idle();
        Onboarding2 screen = Robolectric.buildActivity(Onboarding2.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        assertSame(BannerAdManager.getInstance().getAdView(), container.getChildAt(0));
    }

    @Test
    public void bannerStillLoadingIsAddedOnRetryAndSubscribersGetNone() {
        BannerAdManager.getInstance().clear();
        // Onboarding2 opened before any banner exists shows none; once PrivacyPage loads one, the
        // retry that runs within the next second adds it to this same container.
        ViewGroup container = Robolectric.buildActivity(Onboarding2.class).setup().get()
                .findViewById(R.id.ad_view_container);
        assertEquals(0, container.getChildCount());
        Robolectric.buildActivity(PrivacyPage.class).setup();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, container.getChildCount());

        // As a subscriber the container is hidden and left empty.
        prefs.edit().putBoolean("sub", true).apply();
        container = Robolectric.buildActivity(Onboarding2.class).setup().get().findViewById(R.id.ad_view_container);
        idle();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void backOnEntryScreenWarnsOnceThenExits() {
        PrivacyPage page = Robolectric.buildActivity(PrivacyPage.class).setup().get();
        // The first back shows the press-again toast and keeps the page; a second back finishes
        // it.
        page.onBackPressed();
        assertEquals(page.getString(R.string.pagain_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadingBarRunsToFullThenOpensHome() {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        TextRoundCornerProgressBar bar = loading.findViewById(R.id.bottomProgressBar);
        // After 1 s the bar is part way and nothing is launched; after 3 s more it reads 100 and
        // "100%", home is started and Loading finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        assertNull(next(loading));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(100f, bar.getProgress(), 0f);
        assertEquals("100%", bar.getProgressText());
        assertEquals(MainActivity.class.getName(), next(loading));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void loadingOpensHomeAtOnceForSubscribers() {
        // Subscribers skip the bar: home is launched during setup itself.
        prefs.edit().putBoolean("sub", true).apply();
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(loading));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void newsLaunchOpensReadingWithTheExtras() {
        // PrivacyPage forwards both the news and title extras to Reading and finishes.
        Intent launch = new Intent(app, PrivacyPage.class).putExtra("news", "news").putExtra("title", "Lag fixed");
        PrivacyPage page = Robolectric.buildActivity(PrivacyPage.class, launch).setup().get();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Reading.class.getName(), started.getComponent().getClassName());
        assertEquals("Lag fixed", started.getStringExtra("title"));
        assertEquals("news", started.getStringExtra("news"));
        assertTrue(page.isFinishing());
    }
}
