/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places): the served 6.x no
 * longer has this API and Google's Places service can't be reached here. Only the members the app
 * calls; AutocompleteActivity looks places up with android.location.Geocoder.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static Locale locale;

    public static void initialize(Context context, String apiKey, Locale locale) {
        Places.locale = locale;
    }

    public static boolean isInitialized() {
        return locale != null;
    }

    /** The result language given to initialize. */
    public static Locale getLocale() {
        return locale;
    }
}
