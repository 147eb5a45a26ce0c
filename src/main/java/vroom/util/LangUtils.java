/*
 * Wraps a context so its resources use the language the user picked, or returns it unchanged to
 * follow the system.
 */
package vroom.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The user_language index: 2 is Chinese, 3 is English; any other value follows the system.
 */
public class LangUtils {

    public static Context getAttachBaseContext(Context newBase, int languageUser) {
        Locale locale;
        if (languageUser == 2) {
            locale = Locale.CHINESE;
        } else if (languageUser == 3) {
            locale = Locale.ENGLISH;
        } else {
            return newBase;
        }
        // This also changes the JVM default locale, so formatting done outside the returned
        // context follows the pick too.
        Locale.setDefault(locale);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        return newBase.createConfigurationContext(config);
    }
}
