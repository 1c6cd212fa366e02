/*
 * Dispatches the comment list's finished requests by type to the screen's handlers, then
 * unregisters each one from the screen.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.content.NewsCommentsListActivity;

/**
 * Hands the comment list's finished tasks to the screen and unregisters them. A fetch that has
 * finished also hides the loading view, which the screen itself never hides.
 */
public class CommentListListener implements DataListener {
    private final NewsCommentsListActivity activity;

    public CommentListListener(NewsCommentsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(BaseRequest request) {
        if (request instanceof FetchCommentsTask) {
            activity.loadingView.setVisibility(View.GONE);
            NewsCommentsListActivity.handleCommentsResult(activity, (FetchCommentsTask) request);
        } else if (request instanceof DeleteCommentTask) {
            NewsCommentsListActivity.handleDeleteResult(activity, (DeleteCommentTask) request);
        }
        // Runs for every finished request, including types with no handler here.
        NewsCommentsListActivity.unregisterTask(activity, request);
    }
}
