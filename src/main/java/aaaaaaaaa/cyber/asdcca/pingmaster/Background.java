/*
 * Runs as a sticky foreground service that keeps pinging public hosts in a loop for as long as it
 * lives. onCreate posts the ongoing notification, registers a stop receiver and a PING/PONG
 * liveness receiver, and starts the first round on a worker thread. Each round takes the next host
 * from a 36-entry rotation and pings it through the networktools Ping library. When a round
 * finishes or fails, the next round is scheduled 3 seconds later on the shared Timer. The start
 * flag and the Timer together end the loop: onDestroy clears one and cancels the other, and a stop
 * broadcast leads there through stopSelf.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.util.Timer;
import java.util.TimerTask;

public class Background extends Service {

    /**
     * The channel id and the user-visible channel name go to NotificationChannel in
     * BackgroundNotification, and the builder uses the same channelId so the notification lands in
     * that channel.
     */
    String channelId = "AntiLagersystem";
    String channelName = "AntiLagerYesSystem";
    /**
     * contentIntent opens PingStarter when the notification is tapped; onCreate sets it before
     * BackgroundNotification reads it, so a failure in the first setup block leaves the
     * notification without a tap action.
     */
    PendingIntent  contentIntent, stopIntent;
    NotificationManager notificationManager;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Intent stoperIntent;
    ServiceCheck serviceCheck;
    /**
     * Read by each scheduled round at the moment it fires; it is the only thing, besides the Timer
     * being cancelled, that ends the ping loop.
     */
    boolean start = true;
    boolean authorized = false;
    /** Schedules each next round; onDestroy cancels it. */
    final Timer timer = new Timer();

    /**
     * Action strings for the liveness check: a PING is answered with a PONG only between onCreate
     * and onDestroy, while pingReceiver is registered, so no answer means the service is not
     * running.
     */
    public static final String ACTION_PING = "koko.PING";
    public static final String	ACTION_PONG = "koko.PONG";

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it; the intent is
     * ignored, because all setup happens in onCreate, which a recreation runs again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Each step sits in its own try, so a failure in one, such as posting the notification, still
     * lets the later ones run.
     */
    public void onCreate() {

        try {
            Intent activitiesIntent = new Intent(this, PingStarter.class);
            // With CLEAR_TOP and SINGLE_TOP together, tapping the notification reuses an existing
            // PingStarter in the task instead of stacking another copy.
            activitiesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Android 12 and later require an explicit mutability flag on every PendingIntent;
            // older versions take UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, 0, activitiesIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, activitiesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            editor = sharedPreferences.edit();

            serviceCheck = new ServiceCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Posts the notification with the online text and moves the service into the
            // foreground before any pinging starts.
            BackgroundNotification(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
           // Pinging waits on the network, so the first round is started off the main thread.
           // The flag is set here, on the main thread, so onDestroy always clears it after.
           start = true;
           new Thread(new Runnable() {
               @Override
               public void run() {
                   try {

                       authorized = true;
                       // Runs only the first round; every later round comes from startTimer,
                       // called by the listener in doPing.
                       doPing();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A broadcast with this action stops the service through stopReceiver.
            registerReceiver(stopReceiver,new IntentFilter("stop.pingmaster.app"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            registerReceiver(pingReceiver, new IntentFilter(ACTION_PING));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDestroy()
    {
        try {

            // Cleared first, so a timer that fires during or after teardown skips its round. A
            // round already running still finishes, and schedules no more once the timer is
            // cancelled.
            start = false;
            // After cancel, Timer.schedule throws IllegalStateException, which startTimer catches,
            // so no further round can be queued.
            timer.cancel();

            try {
                unregisterReceiver(stopReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                unregisterReceiver(pingReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Passing true removes the notification along with the foreground state.
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If onCreate failed before serviceCheck was assigned, this call throws
            // NullPointerException and the outer catch absorbs it; it runs last, so the receivers
            // and the notification are already released by then.
            serviceCheck.setServiceOff();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Answers a PING broadcast with a PONG so callers can tell the service is alive.
    private BroadcastReceiver pingReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context ctx, Intent intent)
        {

            try {
                if(intent.getAction().equals(ACTION_PING)) {
                    sendBroadcast(new Intent(ACTION_PONG));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the stop action: it drops the foreground notification, then stopSelf ends the
     * service, and onDestroy cancels the timer and unregisters both receivers.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           try {
               stopForeground(true);
               try {
                   stopSelf();
               } catch (Exception e) {
                   e.printStackTrace();
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
   };

    /**
     * Host for the current round, set by nextSite; it stays null until the first call.
     */
    String pingSite;
    /**
     * Rotation of 36 hosts, picked by index 0 to 35 in nextSite; adding a host also means adding a
     * matching branch there and moving the wrap-around to the new last index.
     */
    String ipAddress = "www.wikipedia.org",
            ipAddress1 = "google.com",
            ipAddress2 = "twitter.com",
            ipAddress3 = "amazon.com",
            ipAddress4 = "yelp.com",
            ipAddress5 = "reddit.com",
            ipAddress6 = "imdb.com",
            ipAddress7 = "fandom.com",
            ipAddress8 = "pinterest.com",
            ipAddress9 = "tripadvisor.com",
            ipAddress10 = "linkedin.com",
            ipAddress11 = "healthline.com",
            ipAddress12 = "indeed.com",
            ipAddress13 = "espn.com",
            ipAddress14 = "webmd.com",
            ipAddress15 = "cnn.com",
            ipAddress16 = "yahoo.com",
            ipAddress17 = "gamepedia.com",
            ipAddress18 = "target.com",
            ipAddress19 = "rottentomatoes.com",
            ipAddress20 = "quizlet.com",
            ipAddress21 = "weather.com",
            ipAddress22 = "businessinsider.com",
            ipAddress23 = "dictionary.com",
            ipAddress24 = "bestbuy.com",
            ipAddress25 = "theguardian.com",
            ipAddress26 = "adobe.com",
            ipAddress27 = "cnet.com",
            ipAddress28 = "hulu.com",
            ipAddress29 = "cbssports.com",
            ipAddress30 = "go.com",
            ipAddress31 = "techradar.com",
            ipAddress32 = "investopedia.com",
            ipAddress33 = "steamcommunity.com",
            ipAddress34 = "wikihow.com",
    ipAddress35 = "blogger.com";

    /**
     * Index of the host that the next nextSite call picks; it only takes values from 0 to 35.
     */
    int noSite = 0;

    // Picks the next host to ping, wrapping around after the last one.
    private void nextSite() {
        try {

            // Each branch picks the host for the current index and advances it; for example,
            // noSite 2 picks ipAddress2 and leaves 3. Only the branch for 35 wraps, so the hosts
            // repeat every 36 calls.
            if (noSite == 0) {
                pingSite = ipAddress;
                noSite = noSite + 1;
            } else if (noSite == 1) {
                pingSite = ipAddress1;
                noSite = noSite + 1;
            } else if (noSite == 2) {
                pingSite = ipAddress2;
                noSite = noSite + 1;
            } else if (noSite == 3) {
                pingSite = ipAddress3;
                noSite = noSite + 1;
            } else if (noSite == 4) {
                pingSite = ipAddress4;
                noSite = noSite + 1;
            } else if (noSite == 5) {
                pingSite = ipAddress5;
                noSite = noSite + 1;
            } else if (noSite == 6) {
                pingSite = ipAddress6;
                noSite = noSite + 1;
            } else if (noSite == 7) {
                pingSite = ipAddress7;
                noSite = noSite + 1;
            } else if (noSite == 8) {
                pingSite = ipAddress8;
                noSite = noSite + 1;
            } else if (noSite == 9) {
                pingSite = ipAddress9;
                noSite = noSite + 1;
            } else if (noSite == 10) {
                pingSite = ipAddress10;
                noSite = noSite + 1;
            } else if (noSite == 11) {
                pingSite = ipAddress11;
                noSite = noSite + 1;
            } else if (noSite == 12) {
                pingSite = ipAddress12;
                noSite = noSite + 1;
            } else if (noSite == 13) {
                pingSite = ipAddress13;
                noSite = noSite + 1;
            } else if (noSite == 14) {
                pingSite = ipAddress14;
                noSite = noSite + 1;
            } else if (noSite == 15) {
                pingSite = ipAddress15;
                noSite = noSite + 1;
            } else if (noSite == 16) {
                pingSite = ipAddress16;
                noSite = noSite + 1;
            } else if (noSite == 17) {
                pingSite = ipAddress17;
                noSite = noSite + 1;
            } else if (noSite == 18) {
                pingSite = ipAddress18;
                noSite = noSite + 1;
            } else if (noSite == 19) {
                pingSite = ipAddress19;
                noSite = noSite + 1;
            } else if (noSite == 20) {
                pingSite = ipAddress20;
                noSite = noSite + 1;
            } else if (noSite == 21) {
                pingSite = ipAddress21;
                noSite = noSite + 1;
            } else if (noSite == 22) {
                pingSite = ipAddress22;
                noSite = noSite + 1;
            } else if (noSite == 23) {
                pingSite = ipAddress23;
                noSite = noSite + 1;
            } else if (noSite == 24) {
                pingSite = ipAddress24;
                noSite = noSite + 1;
            } else if (noSite == 25) {
                pingSite = ipAddress25;
                noSite = noSite + 1;
            } else if (noSite == 26) {
                pingSite = ipAddress26;
                noSite = noSite + 1;
            } else if (noSite == 27) {
                pingSite = ipAddress27;
                noSite = noSite + 1;
            } else if (noSite == 28) {
                pingSite = ipAddress28;
                noSite = noSite + 1;
            } else if (noSite == 29) {
                pingSite = ipAddress29;
                noSite = noSite + 1;
            } else if (noSite == 30) {
                pingSite = ipAddress30;
                noSite = noSite + 1;
            } else if (noSite == 31) {
                pingSite = ipAddress31;
                noSite = noSite + 1;
            } else if (noSite == 32) {
                pingSite = ipAddress32;
                noSite = noSite + 1;
            } else if (noSite == 33) {
                pingSite = ipAddress33;
                noSite = noSite + 1;
            } else if (noSite == 34) {
                pingSite = ipAddress34;
                noSite = noSite + 1;
            } else if (noSite == 35) {
                pingSite = ipAddress35;
                // Resetting to 0 makes the following call start over with ipAddress.
                noSite = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate that lets onFinished schedule at most one next round; the timer task opens it again
     * after it calls doPing.
     */
    boolean calledToPing = true;
    /**
     * Picks the next host and pings it; the caller never schedules anything, because the listener
     * callbacks decide when the next round comes.
     */
    private void doPing() throws Exception {
        try {

            try {
                nextSite();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If no host was picked, the round is skipped, and since no timer is scheduled
                // either, the loop stops here.
                if(TextUtils.isEmpty(pingSite)) return;
                // One round sends 8 pings to the host, each waiting up to 1000 ms for a reply,
                // with 200 ms between pings.
                Ping.onAddress(pingSite).setTimeOutMillis(1000).setTimes(8).setDelayMillis(200).doPing(new Ping.PingListener() {
                    @Override
                    public void onResult(PingResult pingResult) {

                    }

                    @Override
                    public void onFinished(PingStats pingStats) {

                        try {
                            // Schedules the next round only while the gate is open, then closes
                            // it, so a second call before the next round starts queues no extra
                            // timer.
                            if (calledToPing) {
                                startTimer();
                                calledToPing = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        try {
                            // Errors schedule the next round without checking calledToPing, so a
                            // failed lookup or ping keeps the loop going.
                            startTimer();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Schedules the next ping round after a short pause while the service is running.
    private void startTimer() {
        try {
            // The task runs on the Timer's single background thread; handing the ping to a new
            // thread frees that thread for the next scheduled task.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (start) {
                                        try {
                                            doPing();
                                            // Reopens the gate so the new round's onFinished can
                                            // schedule the round after it.
                                            calledToPing = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ping argument only chooses between the online and offline text; calling startForeground
     * again with the same id replaces the notification already shown.
     */
    public void BackgroundNotification(boolean ping) {

        try {
            // Notification channels exist only from Android 8; creating one with an id that
            // already exists makes no duplicate, so repeated calls do no harm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this.getBaseContext(), channelId)
                            .setContentTitle(getResources().getString(R.string.header_main_menu))
                            .setContentIntent(contentIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later this shows the notification at once instead of letting
                // the system delay it.
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            }

            if(ping) {
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentText(getResources().getString(R.string.online));
            } else {
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setContentText(getResources().getString(R.string.offline));
            }

            builder.setOngoing(true);


            Notification notification = builder.build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The notification id is the int of a string resource id; Android 14 and later
                // also take the foreground service type, here special use.
                startForeground(R.string.id_not,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(R.string.id_not, notification);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
