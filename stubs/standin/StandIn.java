package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Shared by the stand-ins in this folder for the ad and consent SDKs, which reach no service here:
 * an ad loads while the device has an active network, and every answer comes later on the main
 * thread, as a network service's would.
 */
public final class StandIn {
    /** The error code and message that a load gets when the device has no active network. */
    public static final int NETWORK_ERROR = 2;
    public static final String NO_NETWORK = "Network error: no active network";

    private StandIn() {}

    public static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
