/*
 * Robolectric tests of the ping booster screen, PingStarter, and its Background service. They
 * cover the notification permission request on start, the connecting and online states, and the
 * stop path with its do-not-disturb reminder. They also cover reopening while the service runs,
 * the ping and pong broadcasts, and the battery dialog. The 36 host fields of each Background
 * built here are set to loopback by reflection before creation, so its rounds stay on the device.
 * Status changes and host rotation happen in real time, so waitFor sleeps in real time while
 * idling the main looper. ServiceCheck is switched off before each test, and running services are
 * destroyed after it.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ping booster screen and its Background service; pings go to loopback only. */
@RunWith(RobolectricTestRunner.class)
public class PingBoosterTest {
    private static final String LOOPBACK = "127.0.0.1";
    private Application app;
    private SharedPreferences prefs;
    /**
     * Every controller built by background() is kept here so endPingLoops can destroy those still
     * running.
     */
    private final List<ServiceController<Background>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Resets the stored running flag so a test that leaves it on does not make the next
        // PingStarter open as online.
        new ServiceCheck().setServiceOff();
    }

    @After
    public void endPingLoops() {
        // Only services whose start flag is still set are destroyed; a test that destroyed its own
        // service leaves start false.
        for (ServiceController<Background> c : services) if (c.get().start) c.destroy();
    }

    /**
     * Polls every 10 ms, idling the main looper between checks so posted UI updates land, and
     * fails with "timed out" once the millis run out.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean online(PingStarter a) {
        return text(a, R.id.status).equals(str(R.string.online));
    }

    private PingStarter open() {
        PingStarter a = Robolectric.buildActivity(PingStarter.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String text(PingStarter a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(PingStarter a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Builds the expected result text: for instance, data("Large", "Low") yields the pingData
     * text, then a line of selectRegion text plus " : Large", then a line of pingFreq text plus "
     * : Low".
     */
    private String data(String size, String mode) {
        return str(R.string.pingData) + "\n" + str(R.string.selectRegion) + " : " + size
                + "\n" + str(R.string.pingFreq) + " : " + mode;
    }

    /** A created Background whose 36 hosts are all loopback, its first round begun at host {@code first}. */
    private ServiceController<Background> background(Intent intent, int first) throws Exception {
        ServiceController<Background> c = Robolectric.buildService(Background.class, intent);
        // The fields are named ipAddress, then ipAddress1 up to ipAddress35; they are set without
        // setAccessible, so they must stay reachable from this package.
        for (int i = 0; i < 36; i++) {
            Background.class.getDeclaredField(i == 0 ? "ipAddress" : "ipAddress" + i).set(c.get(), LOOPBACK);
        }
        // noSite is set before create so the first round begins at that host; waiting until it
        // changes proves a round has run.
        c.get().noSite = first;
        services.add(c);
        Background b = c.create().get();
        waitFor(() -> b.noSite != first, 5000);
        return c;
    }

    private void assertOnline(PingStarter a, String data) {
        assertTrue(online(a));
        assertEquals(View.GONE, shown(a, R.id.starter));
        assertEquals(View.VISIBLE, shown(a, R.id.stopper));
        assertEquals(data, text(a, R.id.resultText));
        assertTrue(new ServiceCheck().getServiceStatus());
    }

    private void assertStopped(PingStarter a) {
        assertEquals(str(R.string.offline), text(a, R.id.status));
        assertEquals(str(R.string.stop), text(a, R.id.resultText));
        assertEquals(View.VISIBLE, shown(a, R.id.starter));
        assertEquals(View.GONE, shown(a, R.id.stopper));
        // Expects a stop request for Background recorded by the shadow application.
        assertEquals(Background.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new ServiceCheck().getServiceStatus());
    }

    @Test
    public void startAsksForNotificationsGoesOnlineAndServicePingsLoopbackInRotation() throws Exception {
        // Non-default values make the result text prove the stored prefs were read.
        prefs.edit().putString("packetSize", "Large").putString("pingMode", "Low").apply();
        PingStarter a = open();
        assertTrue(a.findViewById(R.id.starter).performClick());
        // Without the permission, start only asks for POST_NOTIFICATIONS, and the status stays
        // offline until the answer comes.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(str(R.string.offline), text(a, R.id.status));
        // Even a denial goes on to connecting, with the progress bar shown.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.connecting), text(a, R.id.status));
        assertEquals(View.VISIBLE, shown(a, R.id.connectProBar));

        waitFor(() -> online(a), 5000);
        assertOnline(a, data("Large", "Low"));
        assertEquals(View.GONE, shown(a, R.id.connectProBar));
        assertEquals(View.VISIBLE, shown(a, R.id.happyGaming));
        // The started service's intent is the one handed to the Background built below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Background.class.getName(), started.getComponent().getClassName());

        // The started service: from the last host it wraps to the first, a round every ~3 s.
        Background b = background(started, 35).get();
        // With first set to 35, noSite reads 0 after the first round and 1 after the next, well
        // inside the 20 s limit.
        assertEquals(0, b.noSite);
        waitFor(() -> b.noSite == 1, 20000);
        assertEquals(LOOPBACK, b.pingSite);

        // Granted beforehand: no request, it connects at once.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PingStarter granted = open();
        granted.findViewById(R.id.starter).performClick();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals(str(R.string.connecting), text(granted, R.id.status));
        waitFor(() -> online(granted), 5000);
    }

    @Test
    public void backWithAnInterstitialClosesOnlyWhenTheAdCloses() {
        PingStarter a = open();
        // The interstitial is loaded with this PingStarter as its activity, so back shows it and
        // the screen finishes only once idling closes the ad.
        new AdGlobalInters(app, a).clearAndReload();
        shadowOf(Looper.getMainLooper()).idle();
        a.onBackPressed();
        assertFalse("the ad is showing", a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void startWithoutNetworkShowsCheckInternetToastAndStaysOffline() {
        // Granted, so start goes straight to the network check, which fails offline: a toast,
        // offline status, no progress bar and no service started.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PingStarter a = open();
        a.findViewById(R.id.starter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str(R.string.checkInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.offline), text(a, R.id.status));
        assertEquals(View.GONE, shown(a, R.id.connectProBar));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceAnswersPingWithPongUntilDestroyed() throws Exception {
        ServiceController<Background> c = background(new Intent(app, Background.class), 0);
        // A one-element array lets the anonymous receiver count pongs.
        int[] pongs = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pongs[0]++;
            }
        }, new IntentFilter(Background.ACTION_PONG));
        // One ping broadcast yields one pong; after destroy a second ping yields none, so the
        // count stays 1.
        app.sendBroadcast(new Intent(PingStarter.ACTION_PING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pongs[0]);

        c.destroy();
        app.sendBroadcast(new Intent(PingStarter.ACTION_PING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pongs[0]);
    }

    @Test
    public void stopBroadcastTakesServiceOutOfForegroundAndStopsIt() throws Exception {
        new ServiceCheck().setServiceOn();
        ServiceController<Background> c = background(new Intent(app, Background.class), 0);
        Background b = c.get();
        // Creation puts the service in the foreground under notification id R.string.id_not, on a
        // channel that exists, titled with the main menu header and reading online.
        Notification n = shadowOf(b).getLastForegroundNotification();
        assertEquals(R.string.id_not, shadowOf(b).getLastForegroundNotificationId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
        assertEquals(str(R.string.header_main_menu), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(str(R.string.online), n.extras.getString(Notification.EXTRA_TEXT));

        // The stop broadcast takes the service out of the foreground and stops it; destroy then
        // clears start and switches ServiceCheck off.
        app.sendBroadcast(new Intent("stop.pingmaster.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(b).isForegroundStopped());
        assertTrue(shadowOf(b).isStoppedBySelf());

        c.destroy();
        assertFalse(b.start);
        assertFalse(new ServiceCheck().getServiceStatus());
    }

    @Test
    public void stopGoesThroughReminderOnlyInPriorityDoNotDisturb() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Policy access is granted before the interruption filter is set.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);

        // Not in priority mode: straight to the stop.
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        new ServiceCheck().setServiceOn();
        PingStarter a = open();
        a.findViewById(R.id.stopper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertStopped(a);

        // Priority mode: the reminder first, which cannot be cancelled; its button stops.
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        new ServiceCheck().setServiceOn();
        PingStarter b = open();
        b.findViewById(R.id.stopper).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertFalse(shadowOf(reminder).isCancelable());
        // The screen stays online until the reminder's enable button is pressed.
        assertTrue(online(b));
        reminder.findViewById(R.id.enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reminder.isShowing());
        assertStopped(b);
    }

    @Test
    public void reopeningWhileServiceRunsShowsOnlineOrCheckInternet() {
        // With the flag on before opening, the screen shows online at once with the default small
        // size and high frequency, and starts no new service.
        new ServiceCheck().setServiceOn();
        PingStarter a = open();
        assertOnline(a, data(str(R.string.small), str(R.string.high)));
        assertNull(shadowOf(app).getNextStartedService());

        // Cut off while the flag is on, the reopened screen reads offline, says check internet and
        // offers start again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PingStarter offline = open();
        assertEquals(str(R.string.offline), text(offline, R.id.status));
        assertEquals(str(R.string.checkInternet), text(offline, R.id.resultText));
        assertEquals(View.VISIBLE, shown(offline, R.id.starter));
    }

    @Test
    public void batteryDialogStoresConsentAndOnYesAsksToIgnoreOptimisations() {
        // Opened from its button; "no" only stores the answer.
        PingStarter a = open();
        assertNull(ShadowDialog.getLatestDialog());
        // Called with a null view, as its click handler would be; no dialog exists until then.
        a.checkBatteryOpti(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no200).performClick();
        assertFalse(dialog.isShowing());
        // Even no200 stores consent_for_battery as true, and it launches nothing.
        assertTrue(prefs.getBoolean("consent_for_battery", false));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Opened by itself for a returning user who has not answered; "yes" asks the system.
        prefs.edit().clear().putBoolean("consentgood", true).putInt("ratingTimes", 1).apply();
        PingStarter b = open();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes200).performClick();
        assertTrue(prefs.getBoolean("consent_for_battery", false));
        // yes200 stores consent_for_battery and launches the ignore-battery-optimisation request
        // with a package: URI naming this app.
        Intent request = shadowOf(b).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + b.getPackageName(), request.getDataString());

        // The help button opens the help screen.
        b.findViewById(R.id.help_btn).performClick();
        assertEquals(AppInfo.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
