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
        return NewsCommentsListActivity.a(activity);
    }

    protected DataListener commentListener() {
        return activity.commentListener;
    }

    protected void registerTask(ListObserver task) {
        NewsCommentsListActivity.b(activity, task);
    }

    protected void setLikedId(String id) {
        NewsCommentsListActivity.a(activity, id);
    }

    protected void showSharePrompt() {
        NewsCommentsListActivity.h(activity);
    }

    protected void share() {
        NewsCommentsListActivity.i(activity);
    }
}
