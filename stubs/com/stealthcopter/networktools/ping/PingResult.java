package com.stealthcopter.networktools.ping;

/**
 * Stand-in for AndroidNetworkTools' PingResult; own code written from its callers: one echo of a
 * Ping, whether it came back and how long it took in milliseconds.
 */
public class PingResult {
    private final boolean isReachable;
    private final float timeTaken;

    public PingResult(boolean isReachable, float timeTaken) {
        this.isReachable = isReachable;
        this.timeTaken = timeTaken;
    }

    public boolean isReachable() {
        return isReachable;
    }

    public float getTimeTaken() {
        return timeTaken;
    }
}
