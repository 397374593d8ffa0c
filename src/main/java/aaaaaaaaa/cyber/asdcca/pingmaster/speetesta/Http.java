package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Uploads form data of growing sizes (256 KiB up to 8 MiB) to the server's upload URL, one post
 * after another, until all are sent or 10 s have passed. Rates are in Mbit/s:
 * getInstantUploadRate while it runs, getFinalUploadRate once isFinished, 0 when no post was
 * accepted.
 */
public class Http extends Thread {

    private static final int[] SIZES = {256 * 1024, 512 * 1024, 1024 * 1024, 2 * 1024 * 1024, 4 * 1024 * 1024, 8 * 1024 * 1024};
    private static final long MAX_MILLIS = 10000;

    private final String uploadUrl;
    private volatile long startNanos;
    private volatile long uploadedBytes = 0;
    private volatile double finalRate = 0;
    private volatile boolean finished = false;

    public Http(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void run() {
        startNanos = System.nanoTime();
        byte[] block = new byte[64 * 1024];
        Arrays.fill(block, (byte) 'a');
        byte[] prefix = "content1=".getBytes();
        for (int size : SIZES) {
            if (elapsedMillis() > MAX_MILLIS) break;
            long sent = 0;
            boolean timeUp = false;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(size);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(prefix);
                    sent += prefix.length;
                    uploadedBytes += prefix.length;
                    while (sent < size) {
                        if (elapsedMillis() > MAX_MILLIS) {
                            // Ends the post early: closing it short fails, but what went out counts.
                            timeUp = true;
                            break;
                        }
                        int n = (int) Math.min(block.length, size - sent);
                        out.write(block, 0, n);
                        sent += n;
                        uploadedBytes += n;
                    }
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("upload answered " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    while (in.read(block) != -1) {
                        // The answer ("size=...") is only drained.
                    }
                }
            } catch (Exception e) {
                // A post that was not accepted does not count, unless it was cut short by the time
                // limit.
                if (!timeUp) {
                    uploadedBytes -= sent;
                    e.printStackTrace();
                }
            } finally {
                if (connection != null) connection.disconnect();
            }
        }
        finalRate = getInstantUploadRate();
        finished = true;
    }

    private long elapsedMillis() {
        return (System.nanoTime() - startNanos) / 1000000;
    }

    /** Mbit/s over what has been sent so far. */
    public double getInstantUploadRate() {
        if (finished) return finalRate;
        long nanos = System.nanoTime() - startNanos;
        if (startNanos == 0 || nanos <= 0) return 0;
        return uploadedBytes * 8.0 / 1e6 / (nanos / 1e9);
    }

    public double getFinalUploadRate() {
        return finalRate;
    }

    public boolean isFinished() {
        return finished;
    }
}
