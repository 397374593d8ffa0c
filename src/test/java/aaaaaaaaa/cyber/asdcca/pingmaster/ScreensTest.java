/*
 * Tests the settings, Wi-Fi signal, feedback and help screens against Robolectric's shadowed
 * system services. Settings tests check stored choices and two switches, each gated by a
 * permission. They also check a back press that reminds the user first while priority-only mode is
 * on. Wi-Fi tests fix the signal and supplicant state, then move the main looper clock step by
 * step to check when samples reach the graph. They also check when the animated signal text
 * changes, and that polling stops after destroy. Feedback tests check field validation, and the
 * help test checks that back waits for a loaded interstitial.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
import static android.app.NotificationManager.INTERRUPTION_FILTER_PRIORITY;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aaaaaaaaa.cyber.asdcca.pingmaster.wifitest.WifiTest;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/** Settings, Wi-Fi test, feedback and help screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Robolectric resets the application between tests, so these fields start from a clean state
     * each time.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper clock forward and runs every task that falls due in that span, so
     * timed polling can be checked exactly.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** Whether the latest dialog is showing the given text. */
    private boolean dialogSays(int text) {
        // True only when the newest dialog is still showing and a view in it contains the resource
        // text; a dismissed dialog does not count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return dialog.isShowing() && !found.isEmpty();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void settingsStoreChoicesAndShowThemCheckedOnReopen() {
        Settingsss settings = open(Settingsss.class);
        // Medium and low sit in two separate groups: medium is stored as packet size index 1 and
        // low as ping mode index 2, each with its label.
        settings.findViewById(R.id.medium).performClick();
        settings.findViewById(R.id.low).performClick();
        assertEquals(1, prefs.getInt("packetSizeNumber", -1));
        assertEquals(app.getString(R.string.medium), prefs.getString("packetSize", null));
        assertEquals(2, prefs.getInt("pingModeNumber", -1));
        assertEquals(app.getString(R.string.low), prefs.getString("pingMode", null));

        // A fresh instance has no state except the preferences, so checked buttons prove the
        // choices are read back.
        Settingsss again = open(Settingsss.class);
        assertTrue(checked(again, R.id.medium));
        assertTrue(checked(again, R.id.low));
    }

    @Test
    public void dndSwitchExplainsWithoutPolicyAccessAndSetsPriorityWithIt() {
        // Without policy access, the switch only shows the dnd_text dialog, stays off and leaves
        // the filter at ALL. Once access is granted, the same press checks it and sets PRIORITY.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        CompoundButton dnd = open(Settingsss.class).findViewById(R.id.swDND);
        dnd.performClick();
        assertTrue(dialogSays(R.string.dnd_text));
        assertFalse(dnd.isChecked());
        assertEquals(INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        dnd.performClick();
        assertTrue(dnd.isChecked());
        assertEquals(INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());
    }

    private void allowWriteSettings(boolean allowed) {
        // Allows or denies the write-settings app op for this uid and package; MODE_ERRORED is the
        // denied case.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private int brightnessMode() throws Exception {
        return Settings.System.getInt(app.getContentResolver(), SCREEN_BRIGHTNESS_MODE);
    }

    @Test
    public void autoBrightnessSwitchExplainsWithoutWritePermissionAndWritesModeWithIt() throws Exception {
        // Starting from manual makes a switch to automatic observable, and shows that nothing was
        // written while permission was missing.
        Settings.System.putInt(app.getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
        allowWriteSettings(false);
        CompoundButton auto = open(Settingsss.class).findViewById(R.id.swAutoBright);
        auto.performClick();
        assertTrue(dialogSays(R.string.auto_bright_text));
        assertFalse(auto.isChecked());
        assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL, brightnessMode());

        allowWriteSettings(true);
        auto.performClick();
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, brightnessMode());
    }

    @Test
    public void backInPriorityModeRemindsFirstOtherwiseCloses() {
        // With the default ALL filter, back finishes the screen directly.
        Settingsss plain = open(Settingsss.class);
        plain.onBackPressed();
        idle();
        assertTrue(plain.isFinishing());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Policy access is granted first, because setting the interruption filter requires it.
        notifications.setInterruptionFilter(INTERRUPTION_FILTER_PRIORITY);
        Settingsss settings = open(Settingsss.class);
        settings.onBackPressed();
        assertTrue(dialogSays(R.string.dont_forget_text));
        assertFalse(settings.isFinishing());
        // Pressing the reminder dialog's enable button is what finally closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.enable).performClick();
        idle();
        assertTrue(settings.isFinishing());
    }

    /**
     * Wi-Fi reports as enabled with a connection in the given supplicant state, so each test
     * chooses connected or not.
     */
    private WifiManager wifiOn(SupplicantState supplicant) {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(supplicant);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    /** Advances the clock frame by frame, as the screen would draw. */
    private static void frames(long ms) {
        // Steps of 16 ms, about one frame at 60 Hz; 400 ms is 25 steps and 432 ms is 27 steps.
        for (long t = 0; t < ms; t += 16) idleFor(16);
    }

    /** The graph's points as "x:y", space-separated. */
    private static String points(WifiTest screen) {
        // First series only, with x from 0 to 60; each point is cut to whole numbers, so "0:49
        // 1:98" means two samples.
        Series<?> series = ((GraphView) screen.findViewById(R.id.graph)).getSeries().get(0);
        StringBuilder out = new StringBuilder();
        for (Iterator<? extends DataPointInterface> it = series.getValues(0, 60); it.hasNext(); ) {
            DataPointInterface p = it.next();
            out.append(' ').append((int) p.getX()).append(':').append((int) p.getY());
        }
        return out.toString().trim();
    }

    @Test
    public void wifiSamplesSignalLevelIntoGraphEvery1100ms() {
        wifiOn(SupplicantState.COMPLETED);
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // level 49 of 0..98
        ShadowChoreographer.setPaused(true); // frames come with the clock, not ahead of it
        WifiTest screen = open(WifiTest.class);
        TextView sign = screen.findViewById(R.id.sign);
        // After 800 ms the first sample sits at x = 0.
        idleFor(800);
        assertEquals("0:49", points(screen));

        ShadowWifiManager.setSignalLevelInPercent(1f); // level 98
        // Nothing new at 1899 ms after opening, but a point appears at exactly 1900 ms, 1100 ms
        // after the first.
        idleFor(1099);
        assertEquals("0:49", points(screen));
        idleFor(1);
        assertEquals("0:49 1:98", points(screen));
        // Formatted with the default locale so the decimal separator matches the screen's text.
        String from = String.format(Locale.getDefault(), "%.2f", 49f);
        String to = String.format(Locale.getDefault(), "%.2f", 98f);
        // The text starts at the old 49 value. It is still moving between the two values 400 ms
        // later, and reaches 98 by 832 ms.
        assertEquals(from, sign.getText().toString());
        frames(400);
        assertNotEquals(from, sign.getText().toString());
        assertNotEquals(to, sign.getText().toString());
        frames(432);
        assertEquals(to, sign.getText().toString());
    }

    @Test
    public void wifiPollingStopsWhenTheScreenIsDestroyed() {
        wifiOn(SupplicantState.COMPLETED);
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<WifiTest> controller = Robolectric.buildActivity(WifiTest.class).setup();
        idleFor(800);
        String sampled = points(controller.get());
        assertEquals(1, sampled.split(" ").length);
        controller.pause().stop().destroy();
        // 2200 ms is two full periods; an unchanged graph shows that no sampling task outlives
        // destroy.
        idleFor(2200);
        assertEquals(sampled, points(controller.get()));
    }

    @Test
    public void wifiNotConnectedOrOffIsShown() {
        // Wi-Fi is enabled but not associated, so the name line shows notConnected. After Wi-Fi is
        // disabled it shows wifi_disabled, and no point is graphed in either state.
        WifiManager wifi = wifiOn(SupplicantState.DISCONNECTED);
        WifiTest screen = open(WifiTest.class);
        TextView ssid = screen.findViewById(R.id.ssid);
        idleFor(800);
        assertEquals(app.getString(R.string.notConnected), ssid.getText().toString());

        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        idleFor(1100);
        assertEquals(app.getString(R.string.wifi_disabled), ssid.getText().toString());
        assertEquals("", points(screen));
    }

    private static GiveFeedback sendFeedback(String name, String text) {
        GiveFeedback form = open(GiveFeedback.class);
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.feedback)).setText(text);
        // The fields are filled before the press, so validation sees these values.
        form.findViewById(R.id.sendbt).performClick();
        return form;
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void feedbackWithNameAndTextThanksAndCloses() {
        GiveFeedback form = sendFeedback("Sam", "Pings are low now");
        // The thanks toast is a literal string, not a resource.
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackMissingNameOrTextShowsThatFieldsErrorAndStays() {
        // Each empty field sets an error on that field only, and the form stays open so it can be
        // corrected.
        GiveFeedback noName = sendFeedback("", "Pings are low now");
        assertEquals(app.getString(R.string.PLentername), String.valueOf(error(noName, R.id.name)));
        assertNull(error(noName, R.id.feedback));
        assertFalse(noName.isFinishing());

        GiveFeedback noText = sendFeedback("Sam", "");
        assertEquals(app.getString(R.string.PlenterFeeback), String.valueOf(error(noText, R.id.feedback)));
        assertNull(error(noText, R.id.name));
        assertFalse(noText.isFinishing());
    }

    @Test
    public void helpBackClosesThroughInterstitialForNonSubscriber() {
        // An explicit false for "sub" makes the user a non-subscriber, so the interstitial path
        // applies.
        prefs.edit().putBoolean("sub", false).apply();
        AppInfo help = open(AppInfo.class);
        // The helper is reloaded and the looper drained so an ad is ready before back is pressed.
        AdGlobalInters ads = new AdGlobalInters(app, help);
        ads.clearAndReload();
        idle();
        assertNotNull(ads.fetchAd());
        // Back first shows the interstitial instead of finishing; the screen closes only once the
        // looper runs.
        help.onBackPressed();
        assertFalse("the interstitial shows first", help.isFinishing());
        idle();
        assertTrue(help.isFinishing());

        // No interstitial loaded: back closes at once.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ads.clearAndReload();
        idle();
        assertNull(ads.fetchAd());
        AppInfo again = open(AppInfo.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
