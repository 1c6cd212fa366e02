/*
 * Feeds the shared comment-row adapter with the joke page's data and actions. Each hook either
 * reads the page's lists, night mode and listener, or forwards to the page's static helpers, so
 * the rows follow the page's state at the moment of each call.
 */
package unnamed;

import android.widget.ListView;

import com.wellatro.photo.ui.content.JokeActivity;

import java.util.ArrayList;

/**
 * The joke page's comment rows.
 */
public class JokeCommentsAdapter extends CommentRowsAdapter {
    private final JokeActivity activity;

    /**
     * The list view argument is not used (the page passes null: its list does not exist yet).
     */
    public JokeCommentsAdapter(JokeActivity activity, ListView listView) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Read through the page on every call, so the rows always use whatever list the page holds at
     * that time.
     */
    protected ArrayList comments() {
        return activity.comments;
    }

    protected ArrayList hotComments() {
        return activity.hotComments;
    }

    protected boolean isNight() {
        return activity.nightMode;
    }

    protected DataListener commentListener() {
        return activity.commentListener;
    }

    protected void registerTask(ListObserver task) {
        JokeActivity.registerTask(activity, task);
    }

    protected void setLikedCommentId(String id) {
        JokeActivity.setLikedCommentId(activity, id);
    }

    protected void showSharePrompt() {
        JokeActivity.showShareDialog(activity);
    }

    protected void share() {
        JokeActivity.shareToWeibo(activity);
    }
}
