/*
 * Network checks made through the application context. Both read the active network from the
 * connectivity service, and isFastNetwork also rules out slow mobile types.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellatro.photo.HipuApplication;

public class NetworkUtil {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) HipuApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both read as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Wi-Fi, Ethernet or a 3G-or-better mobile network.
     */
    public static boolean isFastNetwork() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected type other than mobile counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        int sub = info.getSubtype();
        // Only GPRS, EDGE and CDMA are ruled out; every other mobile subtype, unknown included,
        // counts as fast.
        return sub != android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
                && sub != android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
                && sub != android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
    }
}
