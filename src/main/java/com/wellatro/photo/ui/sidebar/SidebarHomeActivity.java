/*
 * Sets up the home news list for the best channel and shows its state. onCreate applies the day or
 * night theme, makes a guest user if none exists and adds a footer for the loading text. It hands
 * the list this activity as its StatusListener, so the list reports through showMessage,
 * setLoading and setEmpty. onResume applies what a reader left in AppSettings and HipuApplication:
 * a disliked doc to drop and a row to return to. onDestroy detaches the list's observers.
 */
package com.wellatro.photo.ui.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.R;
import com.wellatro.photo.ui.HipuBaseActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.ListItem;
import unnamed.NewsItem;
import unnamed.SlideOutAnimationListener;
import unnamed.StatusListener;

/**
 * The launcher: the home channel's news list, with its loading and empty states and the overlay
 * shown behind the share screen.
 */
public class SidebarHomeActivity extends HipuBaseActivity implements StatusListener {
    public View overlayView;
    private View loadingView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean night = HipuApplication.getInstance().nightMode;
        // The theme must be set before super.onCreate and setContentView, or it would not reach
        // the inflated views.
        setTheme(night ? android.R.style.Theme_Holo_NoActionBar : android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // The guest starts here as in the reader, so one user sends every request.
        if (AppSettings.getInstance().getUser().userId < 0) {
            HipuApplication.initUser(this);
        }
        setContentView(R.layout.sidebar_home_layout);
        findViewById(R.id.home_root).setBackgroundResource(night ? R.color.panel_bg_nt : R.color.panel_bg);
        overlayView = findViewById(R.id.home_overlay);
        loadingView = findViewById(R.id.home_loading);
        emptyView = findViewById(R.id.home_empty);
        NewsListView listView = (NewsListView) findViewById(R.id.home_list);
        listView.loadingText = (TextView) getLayoutInflater().inflate(R.layout.news_list_footer, null);
        // Added as a footer that cannot be selected, so tapping the loading text does nothing.
        listView.getRefreshableView().addFooterView(listView.loadingText, null, false);
        Bundle params = new Bundle();
        params.putString("channelid", "best");
        params.putString("channelname", getString(R.string.home_channel_name));
        listView.setStatusListener(this);
        // The status listener is set before setParams, so any status the list reports from
        // setParams reaches this screen.
        listView.setParams(0, params);
    }

    /**
     * Back from a reader: the doc disliked there leaves the list as the list's own dislike drops
     * it (when the row at the index the reader left still holds it), then the list shows the row
     * of the doc last read.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings settings = AppSettings.getInstance();
        HipuApplication app = HipuApplication.getInstance();
        NewsListView listView = (NewsListView) findViewById(R.id.home_list);
        ArrayList rows = NewsListView.getItems(listView);
        int i = settings.dislikedIndex;
        // Bounds checked: dislikedIndex is -1 when nothing was disliked, and an index past the end
        // of a list that has shrunk gives no doc.
        Object doc = i >= 0 && i < rows.size() ? ((ListItem) rows.get(i)).data : null;
        // The doc id must still match, so a list that changed order since does not lose the wrong
        // row.
        if (doc instanceof NewsItem && ((NewsItem) doc).docId.equals(app.dislikedDocId)) {
            // Runs the end step of the slide-out for row i at once, with no animation shown.
            new SlideOutAnimationListener(listView, null, 0, i).onAnimationEnd(null);
        }
        // Both markers are cleared on every resume, so a later return does not drop a row again.
        settings.dislikedIndex = -1;
        app.dislikedDocId = null;
        // A negative returnIndex leaves the list where it was.
        if (settings.returnIndex >= 0) {
            listView.setFocusPosition(settings.returnIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // The list goes with the screen: its running requests lose their listener.
        ((NewsListView) findViewById(R.id.home_list)).clearObservers();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 119: back from the share screen the list opened.
        if (requestCode == 119) {
            // Hides the overlay whatever the result code, since both back and a choice end the
            // share screen.
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmpty(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
