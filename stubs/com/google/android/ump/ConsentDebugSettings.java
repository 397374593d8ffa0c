package com.google.android.ump;

import android.content.Context;

/** Stand-in for Google's consent SDK ConsentDebugSettings: no consent service here, so nothing is kept. */
public class ConsentDebugSettings {
    private ConsentDebugSettings() {}

    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;

        private DebugGeography() {}
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The geography is dropped, whereas in the consent SDK it makes requests answer as if from
         * that region.
         */
        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
