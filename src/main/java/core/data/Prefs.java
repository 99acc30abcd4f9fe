/*
 * Wraps one private SharedPreferences file named "sylatec" and fetches it from the holder's
 * context on every call, so AppContextHolder must be set before any access.
 */
package core.data;

import android.content.Context;
import android.content.SharedPreferences;

import core.app.AppContextHolder;

/**
 * The library's SharedPreferences file.
 */
public final class Prefs {
    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("sylatec", Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply writes to disk in the background, but the next get sees the new value at once.
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * A key that holds another type throws ClassCastException instead of returning the default.
     */
    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
