package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinSdkConfiguration: what initialisation answers with, empty here. */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {}
}
