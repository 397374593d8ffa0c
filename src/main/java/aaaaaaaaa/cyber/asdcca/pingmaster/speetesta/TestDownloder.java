package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the server's test images (random350x350.jpg up to random4000x4000.jpg) from its
 * folder, one after another, until all are read or 10 s have passed. Rates are in Mbit/s:
 * getInstantDownloadRate while it runs, getFinalDownloadRate once isFinished, 0 when nothing came
 * in.
 */
public class TestDownloder extends Thread {

    private static final int[] SIDES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    private static final long MAX_MILLIS = 10000;

    private final String baseUrl;
    private volatile long startNanos;
    private volatile long downloadedBytes = 0;
    private volatile double finalRate = 0;
    private volatile boolean finished = false;

    public TestDownloder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void run() {
        startNanos = System.nanoTime();
        byte[] buffer = new byte[64 * 1024];
        for (int side : SIDES) {
            if (elapsedMillis() > MAX_MILLIS) break;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(baseUrl + "random" + side + "x" + side + ".jpg").openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        downloadedBytes += n;
                        if (elapsedMillis() > MAX_MILLIS) break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
        finalRate = getInstantDownloadRate();
        finished = true;
    }

    private long elapsedMillis() {
        return (System.nanoTime() - startNanos) / 1000000;
    }

    /** Mbit/s over what has come in so far. */
    public double getInstantDownloadRate() {
        if (finished) return finalRate;
        long nanos = System.nanoTime() - startNanos;
        if (startNanos == 0 || nanos <= 0) return 0;
        return downloadedBytes * 8.0 / 1e6 / (nanos / 1e9);
    }

    public double getFinalDownloadRate() {
        return finalRate;
    }

    public boolean isFinished() {
        return finished;
    }
}
