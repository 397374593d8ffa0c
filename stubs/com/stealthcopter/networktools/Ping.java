/*
 * Set the chained options before doPing, whose thread reads them as it runs; an interrupted wait
 * between pings ends the run with no onFinished, and the average given to onFinished counts only
 * the echoes that came back.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;

/**
 * Stand-in for AndroidNetworkTools' Ping, which no registry serves here; own code written from its
 * callers. It pings for real: on a background thread it resolves the name, then times each echo
 * with InetAddress.isReachable, calls onResult per ping and onFinished with the statistics, or
 * onError when the name cannot be resolved.
 */
public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;
    private int delayMillis = 1000;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    public Ping setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    public Ping doPing(final PingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress inetAddress;
                try {
                    inetAddress = InetAddress.getByName(address);
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                int reachable = 0;
                float totalTime = 0;
                for (int i = 0; i < times; i++) {
                    boolean isReachable = false;
                    long start = System.nanoTime();
                    try {
                        isReachable = inetAddress.isReachable(timeOutMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    float timeTaken = (System.nanoTime() - start) / 1e6f;
                    if (isReachable) {
                        reachable++;
                        totalTime += timeTaken;
                    }
                    listener.onResult(new PingResult(isReachable, timeTaken));
                    if (i < times - 1) {
                        try {
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                listener.onFinished(new PingStats(reachable == 0 ? 0 : totalTime / reachable));
            }
        }).start();
        return this;
    }
}
