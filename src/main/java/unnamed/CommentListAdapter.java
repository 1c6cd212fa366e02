/*
 * Connects the shared comment row logic to the comment list screen: each hook reads one of that
 * screen's fields or calls one of its static helpers. The lists are the screen's own, so changes
 * the screen makes show after the next notifyDataSetChanged.
 */
package unnamed;

import com.wellatro.photo.ui.content.NewsCommentsListActivity;

import java.util.ArrayList;

/**
 * The comment list screen's rows.
 */
public class CommentListAdapter extends CommentRowsAdapter {
    private final NewsCommentsListActivity activity;

    public CommentListAdapter(NewsCommentsListActivity activity) {
        super(activity);
        this.activity = activity;
    }

    protected ArrayList comments() {
        return activity.comments;
    }

    protected ArrayList hotComments() {
        return activity.hotComments;
    }

    protected boolean isNight() {
        return NewsCommentsListActivity.isNightTheme(activity);
    }

    protected DataListener commentListener() {
        return activity.commentListener;
    }

    protected void registerTask(ListObserver task) {
        NewsCommentsListActivity.registerTask(activity, task);
    }

    protected void setLikedCommentId(String id) {
        NewsCommentsListActivity.setLikedCommentId(activity, id);
    }

    protected void showSharePrompt() {
        NewsCommentsListActivity.showShareDialog(activity);
    }

    /**
     * Shares at once without asking; the thumb-up flow calls it only when the user agreed earlier.
     */
    protected void share() {
        NewsCommentsListActivity.shareToWeibo(activity);
    }
}
