package com.google.android.ump;

/** Stand-in for Google's consent SDK FormError: what a consent step answers with when it fails. */
public class FormError {
    FormError() {}
}
