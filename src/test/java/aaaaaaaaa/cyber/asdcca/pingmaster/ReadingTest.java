/*
 * Tests the article reader and the push message that leads to it. The first test feeds the reader
 * an intent with a title, five text parts, an image URL and a link. The image URL points at a
 * one-shot local HTTP server that answers 404. This makes Glide's load fail so that the fallback
 * picture can be checked. The later tests cover a read-more press with no link, and a data-only
 * push message that posts a notification opening the reader.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/** A pushed article, and the push message whose notification opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Application context shared by building intents, delivering messages and reading the posted
     * notifications.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Reading reading, int id) {
        return ((TextView) reading.findViewById(id)).getText().toString();
    }

    @Test
    public void articleShowsItsPartsFallbackImageAndLinks() throws Exception {
        // Port 0 lets the system pick a free port on loopback, and the backlog is one connection.
        // The 10-second accept timeout makes the test fail rather than hang if Glide never asks
        // for the image.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10_000);
            // Extras art1 to art5 carry text parts, art6 the image URL on the local server, and
            // art7 the read-more link. Port 9 is never contacted, because the test only reads the
            // intent that the link starts.
            Intent intent = new Intent(app, Reading.class).putExtra("title", "Less lag")
                    .putExtra("art6", "http://127.0.0.1:" + server.getLocalPort() + "/x.png")
                    .putExtra("art7", "http://127.0.0.1:9/more");
            for (int i = 1; i <= 5; i++) intent.putExtra("art" + i, "part " + i);
            Reading reading = Robolectric.buildActivity(Reading.class, intent).setup().get();
            idle();
            assertEquals("Less lag", text(reading, R.id.title_article));
            // The five parts appear in order, joined by one blank line each.
            assertEquals("part 1\n\npart 2\n\npart 3\n\npart 4\n\npart 5", text(reading, R.id.article));

            // Glide asks for art6; it is not there.
            try (Socket socket = server.accept()) {
                // Only the request line is read, which is enough to confirm the path Glide asked
                // for.
                String request = new BufferedReader(new InputStreamReader(socket.getInputStream(), US_ASCII)).readLine();
                assertEquals("GET /x.png HTTP/1.1", request);
                // A 404 with an empty body and Connection: close ends the exchange at once, so
                // Glide's load fails.
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(US_ASCII));
            }
            ImageView image = reading.findViewById(R.id.imageView);
            // Glide keeps the request for a view under this tag id, which lets the test watch its
            // state.
            Request load = (Request) image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            // Glide fails on a background thread and posts its result to the main looper. Polling
            // up to 500 times at 20 ms (10 seconds) while idling lets that callback run.
            for (int i = 0; i < 500 && load.isRunning(); i++) {
                Thread.sleep(20);
                idle();
            }
            // A request that is neither running nor complete has failed, so the view must show the
            // happy_gaming drawable.
            assertFalse(load.isRunning() || load.isComplete());
            assertEquals(R.drawable.happy_gaming, shadowOf(image.getDrawable()).getCreatedFromResId());

            reading.findViewById(R.id.read_more).performClick();
            idle();
            Intent more = shadowOf(reading).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, more.getAction());
            assertEquals("http://127.0.0.1:9/more", more.getDataString());

            // Back does not simply close the reader: it starts the home screen and finishes.
            reading.onBackPressed();
            idle();
            assertEquals(MainActivity.class.getName(), shadowOf(reading).getNextStartedActivity().getComponent().getClassName());
            assertTrue(reading.isFinishing());
        }
    }

    @Test
    public void readMoreWithoutALinkKeepsTheArticleOpenAfterTheAd() {
        Reading reading = Robolectric.buildActivity(Reading.class,
                new Intent(app, Reading.class).putExtra("title", "Less lag")).setup().get();
        // Reloads the shared interstitial before the press, so read-more goes through its ad step.
        // Without an art7 link, nothing is started and the reader stays open.
        new AdGlobalInters(app, reading).clearAndReload();
        idle();
        reading.findViewById(R.id.read_more).performClick();
        idle();
        assertNull(shadowOf(reading).getNextStartedActivity());
        assertFalse(reading.isFinishing());
    }

    /** Delivers a push message: an intent whose extras are the message. */
    private List<Notification> deliver(String key, String value) {
        // Messaging intents carry the message as extras; "from" names the sender and the single
        // key/value is the payload.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra(key, value);
        // Delivers the intent through the service's start command, the way the platform hands over
        // a message, then drains the looper so a posted notification is visible.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void dataMessagePostsNotificationThatOpensReading() {
        // A data key such as "title" must produce exactly one notification, with the app name and
        // the happyGaming text, that opens Reading.
        List<Notification> posted = deliver("title", "Less lag");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.happyGaming), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Reading.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutDataPostsNone() {
        // A key under gcm.notification. belongs to the notification part of a message, not its
        // data, so nothing may be posted.
        assertTrue(deliver("gcm.notification.body", "Hello").isEmpty());
    }
}
