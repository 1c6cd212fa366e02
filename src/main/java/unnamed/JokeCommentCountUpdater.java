/*
 * A Runnable that captures a comment count when it is built and sets it on the joke page when it
 * runs, so later changes to the count do not affect what it shows.
 */
package unnamed;

import com.wellatro.photo.ui.content.JokeActivity;

/**
 * Puts the joke page's comment count on its toolbar (run on the UI thread).
 */
public class JokeCommentCountUpdater implements Runnable {
    private final JokeActivity activity;
    private final int count;

    public JokeCommentCountUpdater(JokeActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public void run() {
        activity.setCommentCount(count);
    }
}
