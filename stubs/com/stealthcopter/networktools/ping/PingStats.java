package com.stealthcopter.networktools.ping;

/**
 * Stand-in for AndroidNetworkTools' PingStats; own code written from its callers: the outcome of a
 * Ping's run, the average round-trip in milliseconds over the echoes that came back (0 when none
 * did).
 */
public class PingStats {
    private final float averageTimeTaken;

    public PingStats(float averageTimeTaken) {
        this.averageTimeTaken = averageTimeTaken;
    }

    public float getAverageTimeTaken() {
        return averageTimeTaken;
    }
}
