package vroom.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of the application. getInt gives -1 for a key never stored.
 */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    public int getInt(String key) {
        return sp.getInt(key, -1);
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
