package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for Google's consent SDK ConsentForm. No form is ever available here, so none is
 * loaded; the type is kept for the callers' code paths.
 */
public class ConsentForm {
    private ConsentForm() {}

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
