/*
 * Keeps a bound account name in preferences: bind stores it, and isBound checks whether one is
 * stored. share succeeds only when an account is bound, logging the message and url. It reports 0
 * or 1 to the callback and also returns the result.
 */
package unnamed;

import android.util.Log;

/**
 * Stand-in for the Sina Weibo service, which cannot be had: an account is bound only where the
 * user bound one, and a share, written to the log, succeeds only then.
 */
public class SinaWeiboUtil {
    public static boolean isBound() {
        return PrefsUtil.getString("sina_weibo_account", null) != null;
    }

    public static void bind(String account) {
        PrefsUtil.putString("sina_weibo_account", account);
    }

    public static boolean share(String message, String url, ResultCallback callback) {
        boolean shared = isBound();
        if (shared) {
            Log.i("SinaWeiboUtil", "shared: " + message + " " + url);
        }
        if (callback != null) {
            callback.onResult(shared ? 0 : 1);
        }
        return shared;
    }
}
