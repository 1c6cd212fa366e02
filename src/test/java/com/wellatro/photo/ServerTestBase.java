/*
 * Runs each test under Robolectric against one local news server. pointAtServer, before every
 * test, starts the server once, points BaseRequest at it, sets up the user and reports a connected
 * Wi-Fi network. waitFor drives the main looper so answers posted there are handled, and run
 * blocks on a request through it.
 */
package com.wellatro.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.NewsServer;
import unnamed.BaseRequest;
import unnamed.DataListener;

/**
 * One news server stand-in for the whole run, as the app's own state lives for the run; each test
 * starts as a guest pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Static, so the first test creates the server and later tests reuse it with the state earlier
     * tests left.
     */
    protected static NewsServer server;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = new NewsServer(Paths.get("stubs/seed.json"));
            // Port 0 lets the system pick a free port, which baseUrl() then reports.
            server.start(0);
        }
        BaseRequest.serverUrl = server.baseUrl();
        HipuApplication.initUser(RuntimeEnvironment.getApplication());
        // the device is on Wi-Fi
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED));

    }

    /** Runs the main looper, where requests hand back their results, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds: each sleeps 10 ms of real time for the HTTP threads, then advances
        // the looper by 20 ms, so about 3 s pass before "timed out" fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static <T extends BaseRequest> T run(T request) {
        // A one-element array, since the listener may only capture effectively final locals yet
        // must set the flag.
        final boolean[] done = {false};
        request.setDataListener(new DataListener() {
            @Override
            public void onFinished(BaseRequest r) {
                done[0] = true;
            }
        });
        request.execute();
        waitFor(() -> done[0]);
        return request;
    }
}
