/*
 * Holds the display settings and user setup that every screen reads through the static
 * getInstance(). onCreate publishes the instance and loads night mode, font size level and the
 * swipe tip flag from PrefsUtil. The other fields start at their defaults on each launch.
 * getInstance() returns null until onCreate has run, so screens depend on the application being
 * created first.
 */
package com.wellatro.photo;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashSet;

import unnamed.AppSettings;
import unnamed.NetworkUtil;
import unnamed.PrefsUtil;
import unnamed.SessionTracker;
import unnamed.UserInfo;

/**
 * The application: the settings every screen reads (night mode, font size, images, swipe) and
 * the uuids handed to the screens it starts.
 */
public class HipuApplication extends Application {
    private static HipuApplication instance;

    public boolean nightMode = false;
    /**
     * FontOptionDialog uses this as an index into its four size buttons, so it must stay between 0
     * and 3.
     */
    public int fontSizeLevel = 1;
    /**
     * 0 shows no list images, 1 the usual images, 2 three-image rows where a doc has them.
     */
    public int imageMode = 1;
    public boolean swipeEnabled = true;
    public boolean swipeTipShown = false;
    public int lastNotifyId = -1;
    public String dislikedDocId = null;
    public String pendingDocId = null;
    private final HashSet uuids = new HashSet();

    public static HipuApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // These keys match the ones FontOptionDialog writes, so the dialog's choices carry over to
        // the next launch.
        nightMode = PrefsUtil.getBoolean("night_mode", false);
        fontSizeLevel = PrefsUtil.getInt("font_size_level", 1);
        swipeTipShown = PrefsUtil.getBoolean("tip_swipeback", false);
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public void registerUuid(String uuid) {
        uuids.add(uuid);
    }

    public boolean isNetworkAvailable() {
        return NetworkUtil.isOnline();
    }

    public boolean isMultiImageMode() {
        // Only mode 2 counts; modes 0 and 1 both give false.
        return imageMode == 2;
    }

    /**
     * A push or a browser link opened the app.
     */
    public void onOpenedExternally() {
        SessionTracker.touch();
    }

    /**
     * Makes the first user a guest.
     */
    public static void initUser(Context context) {
        // A guest has user id 0 and account type 0; CommentLoginActivity sets both to 1 when the
        // user signs in.
        UserInfo user = new UserInfo();
        user.userId = 0;
        user.accountType = 0;
        AppSettings.getInstance().setUser(user);
    }

    /**
     * Whether a screen built for the day (or night) look should paint its window background: only
     * when that look is the app's current one.
     */
    public static boolean shouldSetWindowBackground(Context context, boolean dayMode) {
        // Example: with night mode on, dayMode true gives false and dayMode false gives true.
        // Calling this needs the application created first.
        return dayMode != getInstance().nightMode;
    }
}
