/*
 * Writes every analytics call to the Android log at info level under the tag "Analytics", naming
 * the event and its arguments. All public methods funnel into write, and several share one event
 * name. For example, logLike and onLike log the same line.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the stats service, which cannot be had: each event is written to the log.
 */
public class Analytics {
    /**
     * A leading Context is dropped from the printed arguments, so logShare(context, "a", 3) logs
     * "share [a, 3]". Other arguments print through Arrays.toString.
     */
    private static void write(String event, Object... args) {
        Object[] shown = args;
        // An empty argument list fails the length check and prints as "[]".
        if (args.length > 0 && args[0] instanceof Context) {
            shown = Arrays.copyOfRange(args, 1, args.length);
        }
        Log.i("Analytics", event + " " + Arrays.toString(shown));
    }

    public static void logEvent(Object... args) {
        write("event", args);
    }

    public static void trackEvent(Object... args) {
        write("event", args);
    }

    public static void onEvent(Object... args) {
        write("event", args);
    }

    public static void logNewsRead(Object... args) {
        write("newsRead", args);
    }

    public static void logNewsOpen(Object... args) {
        write("newsOpen", args);
    }

    public static void logNewsView(Object... args) {
        write("newsView", args);
    }

    public static void onNewsClick(Object... args) {
        write("newsClick", args);
    }

    public static void logShare(Object... args) {
        write("share", args);
    }

    public static void logLike(Object... args) {
        write("like", args);
    }

    public static void onLike(Object... args) {
        write("like", args);
    }

    public static void logUnlike(Object... args) {
        write("unlike", args);
    }

    public static void logDislike(Object... args) {
        write("dislike", args);
    }

    public static void logCommentsView(Object... args) {
        write("commentsView", args);
    }
}
