/*
 * run blocks its own thread on a latch while the networktools pinger sends count probes, each with
 * a 2 s timeout and 200 ms apart, on the library's callbacks. The volatile fields carry each
 * result to the screen thread that polls them. finished becomes true once onFinished or onError
 * releases the latch, or once the call throws.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.util.concurrent.CountDownLatch;

/**
 * Pings the chosen server's host a given number of times. The screen polls getLatestResult while
 * it runs and reads getAverageResult once isFinished is true; both are in milliseconds, and an
 * average of 0 means no echo came back.
 */
public class PingTester extends Thread {

    private final String host;
    private final int count;
    private volatile double latestResult = 0;
    private volatile double averageResult = 0;
    private volatile boolean finished = false;

    public PingTester(String host, int count) {
        this.host = host;
        this.count = count;
    }

    @Override
    public void run() {
        // Without the latch, run would return at once and finished would turn true before any echo
        // or average arrived.
        final CountDownLatch done = new CountDownLatch(1);
        try {
            Ping.onAddress(host).setTimeOutMillis(2000).setTimes(count).setDelayMillis(200).doPing(new Ping.PingListener() {
                @Override
                public void onResult(PingResult pingResult) {
                    // An unreachable probe leaves latestResult at the previous echo's time.
                    if (pingResult.isReachable()) {
                        latestResult = pingResult.getTimeTaken();
                    }
                }

                @Override
                public void onFinished(PingStats pingStats) {
                    averageResult = pingStats.getAverageTimeTaken();
                    done.countDown();
                }

                @Override
                public void onError(Exception e) {
                    // The latch is released on an error too, so the thread ends and the average
                    // keeps its last value, 0 if onFinished never ran.
                    e.printStackTrace();
                    done.countDown();
                }
            });
            done.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after an exception, so the polling screen stops waiting.
        finished = true;
    }

    public double getLatestResult() {
        return latestResult;
    }

    public double getAverageResult() {
        return averageResult;
    }

    public boolean isFinished() {
        return finished;
    }
}
