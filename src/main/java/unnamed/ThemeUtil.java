/*
 * Detects a smart bar by checking the manufacturer and reflecting for a hasSmartBar method on
 * Build. It also toggles the action bar's home area for tab display.
 */
package unnamed;

import android.app.ActionBar;
import android.os.Build;

/**
 * The smart bar is a device feature (a bottom action bar on some phones); off such devices there
 * is none.
 */
public class ThemeUtil {
    public static boolean hasSmartBar() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) && hasSmartBarClass();
    }

    private static boolean hasSmartBarClass() {
        try {
            // getMethod throws when the method is absent, so any exception turns into false
            // instead of propagating.
            return Build.class.getMethod("hasSmartBar") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void applySmartBarTabs(ActionBar bar, boolean showTabs) {
        bar.setDisplayShowHomeEnabled(!showTabs);
    }
}
