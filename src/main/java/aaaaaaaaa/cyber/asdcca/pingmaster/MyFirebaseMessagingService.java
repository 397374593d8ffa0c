/*
 * Posts a fixed local notification whenever a Firebase Cloud Messaging push arrives with a data
 * payload. onMessageReceived logs the sender and payloads and calls handleNow, which calls
 * sendNotification. sendNotification builds a one-shot PendingIntent to Reading, makes sure the
 * notification channel exists on Oreo and later, and posts under a constant notification ID. The
 * title and text come from string resources, not from the message, so every data message shows the
 * same notification.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e("japan", "vip");
            Log.e(TAG, "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Message data payload: " + remoteMessage.getData());
                // Only messages with a data payload lead to a notification; a message that has
                // only a notification payload is logged and nothing more.
                handleNow();
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {

        }
    }

    private void handleNow() {
        try {
            Log.e(TAG, "Short lived task is done.");
            sendNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification() {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            Intent intent = new Intent(this, Reading.class);
            // With CLEAR_TOP, if Reading is already in the task, the activities above it are
            // removed and that instance is brought forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;

            // From Android 12 (S) a PendingIntent must declare whether it is mutable, so
            // FLAG_IMMUTABLE is added only there; FLAG_ONE_SHOT lets the intent fire once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel ID passed here must match the one created below, because on Oreo and
            // later a notification posted to a channel that does not exist is not shown.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "470470558lovePing")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bitmap)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.happyGaming))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("470470558lovePing",
                            "mobileGamingPingMaster",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    // Creating a channel whose ID already exists leaves the existing channel in
                    // place, so running this on every message does no harm.
                    notificationManager.createNotificationChannel(channel);
                }
            } catch (Exception e) {

            }

            // Because the ID is constant, each new notification replaces the previous one instead
            // of adding another entry.
            notificationManager.notify(470470558 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
