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
    protected static NewsServer server;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = new NewsServer(Paths.get("stubs/seed.json"));
            server.start(0);
        }
        BaseRequest.serverUrl = server.baseUrl();
        HipuApplication.initUser(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, where requests hand back their results, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static <T extends BaseRequest> T run(T request) {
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
