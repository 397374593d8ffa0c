package com.google.android.ump;

/** Stand-in for Google's consent SDK ConsentRequestParameters: no consent service here, so nothing is kept. */
public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
