/*
 * Runs the app end to end on the host under Robolectric. It starts a NewsServer seeded from
 * stubs/seed.json, points BaseRequest at it and fakes an active Wi-Fi connection. It then builds
 * the launcher activity and waits until its news list has loaded. It prints one line per list row
 * and draws the whole window into home.png. The server must be running and BaseRequest.serverUrl
 * must be set before the activity is built, and the finally block stops the server whatever fails.
 */
package com.wellatro.photo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellatro.photo.ui.sidebar.SidebarHomeActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import server.NewsServer;
import unnamed.BaseRequest;
import unnamed.ListItem;
import unnamed.NewsItem;

/**
 * Starts the app as Android would: the news server stand-in from stubs/, then the launcher screen
 * under Robolectric (the host). Prints what the home screen lists and saves it as home.png. Not a
 * test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        NewsServer server = new NewsServer(Paths.get("stubs/seed.json"));
        server.start(0);
        // Set before the activity is built, so the list's requests go to this server and no other.
        BaseRequest.serverUrl = server.baseUrl();
        // the device is on Wi-Fi
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Gives the connectivity service an active, connected Wi-Fi network, so code that checks
        // for a connection finds one.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
        try {
            SidebarHomeActivity home = Robolectric.buildActivity(SidebarHomeActivity.class).setup().get();
            NewsListView list = findList(home.getWindow().getDecorView());
            // Polls up to 100 times. Each round sleeps 50 ms of real time and then runs 20 ms of
            // main-looper time. It stops once the list has rows and its data source is no longer
            // loading, or after about 5 s of sleeping if that never happens.
            for (int i = 0; i < 100 && (list.getCurrentCount() == 0 || NewsListView.getDataSource(list).isLoading()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            System.out.println("Home screen, server " + server.baseUrl() + ":");
            for (Object o : NewsListView.getItems(list)) {
                ListItem item = (ListItem) o;
                // Rows that carry a NewsItem show the doc's title and other rows show their own
                // title; type 9 rows print their date and day text instead.
                String text = item.data instanceof NewsItem ? ((NewsItem) item.data).title : item.title;
                System.out.println("  row type " + item.type + ": " + (item.type == 9 ? item.dateText + " " + item.dayText : text));
            }
            // Twenty more rounds, about one second of sleeping, let work posted after the load run
            // before the window is drawn.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            View root = home.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size in pixels, so the image matches the
            // drawn window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: home.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search of the view tree in child order. It returns the view itself if it is a
     * NewsListView, otherwise the first one found among its descendants, or null when the tree has
     * none.
     */
    private static NewsListView findList(View view) {
        if (view instanceof NewsListView) {
            return (NewsListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NewsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
