package com.applovin.sdk;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for AppLovin's AppLovinSdkInitializationConfiguration: no SDK to configure here, so the
 * builder's settings are not kept.
 */
public class AppLovinSdkInitializationConfiguration {
    private AppLovinSdkInitializationConfiguration() {}

    /**
     * The SDK key and context are dropped, whereas AppLovin's builder keeps the key for
     * initialising.
     */
    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static class Builder {
        private Builder() {}

        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> testDeviceAdvertisingIds) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
