/*
 * On each touch, logs session_start when more than 30 minutes (1,800,000 ms) have passed since the
 * last touch. The first touch always logs, because lastTouch starts at 0.
 */
package unnamed;

/**
 * Keeps the time of the user's last action; a gap of 30 minutes starts a new session.
 */
public class SessionTracker {
    private static long lastTouch = 0;

    public static void touch() {
        long now = System.currentTimeMillis();
        if (now - lastTouch > 30 * 60 * 1000L) {
            Analytics.logEvent("session_start");
        }
        lastTouch = now;
    }
}
