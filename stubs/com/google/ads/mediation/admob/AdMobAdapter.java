package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter: no ad network here; its class only names whose
 * network extras a request carries.
 */
public class AdMobAdapter {
}
