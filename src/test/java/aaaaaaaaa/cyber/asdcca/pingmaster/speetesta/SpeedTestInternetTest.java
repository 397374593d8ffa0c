/*
 * Runs the speed-test screen under Robolectric against a loopback SpeedTestServer that is fed
 * lines of text: one client line with the device's coordinates, then server lines with
 * coordinates, city, country, code and name, optionally ending in a failure flag. open starts that
 * server, puts what its start returns into the speedtest.source system property and builds the
 * activity. runTest presses start and pumps the main looper with real waits until the start
 * control comes back. stopServer undoes both after each test. The tests cover the nearest-server
 * pick, a list with no servers, download and upload failures, the no-network toast, back with an
 * ad, and the RiserNumb counter.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aaaaaaaaa.cyber.asdcca.pingmaster.AdGlobalInters;
import aaaaaaaaa.cyber.asdcca.pingmaster.R;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;

import speedtestserver.SpeedTestServer;

/**
 * The speed test against the loopback speed-test server (trusted through javax.net.ssl.trustStore,
 * set by the build), and its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestInternetTest {

    /**
     * Each line is semicolon-separated, and its first field tells the client from a server.
     */
    private static final String SELF = "client;52.5200;13.4050\n";
    private static final String PARIS = "server;48.8566;2.3522;Paris;France;FR;Loopback Paris\n";
    private static final String WARSAW = "server;52.2297;21.0122;Warsaw;Poland;PL;Loopback Warsaw\n";
    private static final String MADRID = "server;40.4168;-3.7038;Madrid;Spain;ES;Loopback Madrid\n";

    /**
     * Held so stopServer can stop whichever server open started last.
     */
    private SpeedTestServer server;

    @After
    public void stopServer() {
        // Cleared so that a later test never reads the value of a stopped server.
        System.clearProperty("speedtest.source");
        if (server != null) server.stop();
    }

    private SpeedTestInternet open(String data) throws Exception {
        server = new SpeedTestServer(data);
        System.setProperty("speedtest.source", server.start(0));
        // The property is set first, so it is already in place when setup takes the activity
        // through its start.
        return Robolectric.buildActivity(SpeedTestInternet.class).setup().get();
    }

    /** Starts the test and lets the main looper run, with real waits, until the start control is back. */
    private static void runTest(SpeedTestInternet activity) throws Exception {
        activity.findViewById(R.id.bt_start_test).performClick();
        View start = activity.findViewById(R.id.starter_layout);
        assertEquals(View.GONE, start.getVisibility());
        // Waits at most 90 seconds of wall time. The transfer runs against a real in-process
        // server, so advancing the looper's clock alone cannot finish it, hence the real sleep
        // beside each 20 ms idle.
        long end = System.currentTimeMillis() + 90000;
        while (start.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked after the loop, this tells a finished test apart from a timeout.
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prgWait).getVisibility());
    }

    private static String text(SpeedTestInternet activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void testPicksNearestServerAndShowsPingDownloadAndUpload() throws Exception {
        SpeedTestInternet activity = open(SELF + PARIS + WARSAW + MADRID);
        runTest(activity);

        float[] metres = new float[1];
        // Uses the same distance call as the screen. Of Paris, Warsaw and Madrid, Warsaw is the
        // nearest to the client. "#.##" keeps up to two decimals, so 1234.5678 km prints as
        // 1234.57, after three spaces.
        Location.distanceBetween(52.52, 13.405, 52.2297, 21.0122, metres);
        assertEquals("Warsaw   " + new DecimalFormat("#.##").format(metres[0] / 1000.0d) + "km",
                text(activity, R.id.loc_text));
        assertEquals("Loopback Warsaw", text(activity, R.id.name_servera));
        assertTrue(text(activity, R.id.ping_show_here), Double.parseDouble(text(activity, R.id.ping_show_here)) > 0);
        assertTrue(text(activity, R.id.text_downloader), Double.parseDouble(text(activity, R.id.text_downloader)) > 0);
        assertTrue(text(activity, R.id.text_uploader), Double.parseDouble(text(activity, R.id.text_uploader)) > 0);
        // After the run, the live-speed readout is back to 0.
        assertEquals("0", text(activity, R.id.right_now_speeder));
    }

    @Test
    public void noServerInTheListShowsLocationNotAvailableAndAllowsAnotherTest() throws Exception {
        SpeedTestInternet activity = open(SELF);
        runTest(activity);
        // With only the client line, the location label falls back to loc_na, and runTest has
        // already checked that the start control came back.
        assertEquals(activity.getString(R.string.loc_na), text(activity, R.id.loc_text));
    }

    @Test
    public void backWithAnInterstitialClosesOnlyWhenTheAdCloses() throws Exception {
        SpeedTestInternet activity = open(SELF + WARSAW);
        // Loads an interstitial. The stub ads answer on the main looper, so the idle below lets
        // the load finish before back is pressed.
        new AdGlobalInters(activity, activity).clearAndReload();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // Both stub interstitials post their shown and closed events to the looper, so the
        // activity stays open until the next idle runs them.
        assertFalse("the ad is showing", activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noActiveNetworkShowsToastAndStartsNothing() throws Exception {
        SpeedTestInternet activity = open(SELF + WARSAW);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pressing start must give the toast and leave the start control
        // showing.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.findViewById(R.id.bt_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.internet_na), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.starter_layout).getVisibility());
    }

    @Test
    public void failingDownloadsOrUploadsShowTheirError() throws Exception {
        // The ;fail flag makes the Warsaw entry fail its download. The error replaces the location
        // label, while the upload still measures.
        SpeedTestInternet activity = open(SELF + WARSAW.replace("\n", ";fail\n") + MADRID);
        runTest(activity);
        assertEquals(activity.getString(R.string.error_downloader), text(activity, R.id.loc_text));
        assertTrue(text(activity, R.id.text_uploader), Double.parseDouble(text(activity, R.id.text_uploader)) > 0);
        // Called by hand because @After runs only once per test, and open below replaces the
        // server field.
        stopServer();

        // ;failupload fails only the upload, so the download still gives a positive value.
        activity = open(SELF + WARSAW.replace("\n", ";failupload\n"));
        runTest(activity);
        assertEquals(activity.getString(R.string.error_uploader), text(activity, R.id.loc_text));
        assertTrue(text(activity, R.id.text_downloader), Double.parseDouble(text(activity, R.id.text_downloader)) > 0);
    }

    @Test
    public void riserNumbCountsToEndValueWithAskedDecimals() {
        RiserNumb number = new RiserNumb(RuntimeEnvironment.getApplication(), null);
        number.setDecimalPlace(2);
        number.setDuration(800);
        number.setNum(0, 12.5f);
        // run shows the start value at once, formatted with two decimals.
        number.run();
        assertEquals("0.00", number.getText().toString());
        // One second outlasts the 800 ms duration, so the end value has been reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("12.50", number.getText().toString());

        number.setDecimalPlace(0);
        // Counts again, this time from 12 and with no decimals.
        number.setNum(12, 42);
        number.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("42", number.getText().toString());

        // Text set from outside ends the count.
        number.setNum(0, 99);
        number.run();
        // Setting text during a count stops it, so 7 stays after the duration.
        number.setText("7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("7", number.getText().toString());
    }
}
