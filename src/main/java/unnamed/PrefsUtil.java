/*
 * Wraps the app's private "settings" SharedPreferences and looks it up through the application
 * instance on every call. Writes use apply, so the new value is visible in memory at once and is
 * written to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellatro.photo.HipuApplication;

public class PrefsUtil {
    private static SharedPreferences prefs() {
        return HipuApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolean(String key, Boolean defValue) {
        // defValue is unboxed here, so it must not be null.
        return prefs().getBoolean(key, defValue.booleanValue());
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
