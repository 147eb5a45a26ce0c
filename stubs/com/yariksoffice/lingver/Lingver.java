/*
 * Stand-in for the Lingver library (com.yariksoffice.lingver), which no registry here serves.
 * It keeps the chosen language in the app's preferences and applies it to the application's
 * configuration. Only the members the app calls.
 */
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lingver {
    private static final String PREFS = "lingver";
    private static final String KEY = "language";
    private static Lingver instance;

    private final Application application;
    private final SharedPreferences prefs;

    private Lingver(Application application) {
        this.application = application;
        prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Lingver init(Application application) {
        instance = new Lingver(application);
        String language = instance.prefs.getString(KEY, null);
        if (language != null) {
            instance.apply(application, new Locale(language));
        }
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver.init was not called");
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        prefs.edit().putString(KEY, language).apply();
        Locale locale = new Locale(language);
        apply(application, locale);
        if (context != null && context != application) {
            apply(context, locale);
        }
    }

    /** The language last set, or the system's when none was. */
    public String getLanguage() {
        return prefs.getString(KEY, Locale.getDefault().getLanguage());
    }

    private void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
