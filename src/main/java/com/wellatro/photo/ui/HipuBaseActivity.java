/*
 * Gives every screen a list of running requests. In onDestroy it clears each request's data
 * listener, so a request that finishes after the screen is gone calls back nothing. Subclasses
 * register a request before executing it and may unregister it when it finishes.
 */
package com.wellatro.photo.ui;

import android.app.Activity;

import com.wellatro.photo.HipuApplication;

import java.util.ArrayList;

import unnamed.ListObserver;

/**
 * Base of the app's screens: the requests a screen registers lose their listener when it goes.
 */
public class HipuBaseActivity extends Activity {
    protected boolean isNightTheme = false;
    private final ArrayList tasks = new ArrayList();

    public void registerTask(ListObserver task) {
        tasks.add(task);
    }

    public void unregisterTask(ListObserver task) {
        tasks.remove(task);
    }

    protected void loadThemeSetting() {
        isNightTheme = HipuApplication.getInstance().nightMode;
    }

    @Override
    protected void onDestroy() {
        for (Object task : tasks) {
            ((ListObserver) task).setDataListener(null);
        }
        tasks.clear();
        super.onDestroy();
    }
}
