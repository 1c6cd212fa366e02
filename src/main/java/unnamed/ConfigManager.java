/*
 * Keeps one flag per tip name in preferences, under "tip_shown_" followed by the name.
 */
package unnamed;

/**
 * One-time tips: a tip is shown until it is marked shown.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Example: "thumb_up_comment_share" reads the key "tip_shown_thumb_up_comment_share", and the
     * tip shows until that key is set true.
     */
    public boolean shouldShowTip(String name) {
        return !PrefsUtil.getBoolean("tip_shown_" + name, false);
    }

    public void markTipShown(String name) {
        PrefsUtil.putBoolean("tip_shown_" + name, true);
    }
}
