/*
 * The single listener for the joke page's comment requests; fetch and delete results each go to
 * the page's matching handler.
 */
package unnamed;

import com.wellatro.photo.ui.content.JokeActivity;

/**
 * Hands the joke page's finished comment tasks to the page and unregisters them.
 */
public class JokeCommentsListener implements DataListener {
    private final JokeActivity activity;

    public JokeCommentsListener(JokeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(BaseRequest request) {
        if (request instanceof FetchCommentsTask) {
            JokeActivity.handleCommentsResult(activity, (FetchCommentsTask) request);
        } else if (request instanceof DeleteCommentTask) {
            JokeActivity.handleDeleteResult(activity, (DeleteCommentTask) request);
        }
        // Every finished request is unregistered, failures and other kinds included, so none stays
        // held by the page.
        JokeActivity.unregisterTask(activity, request);
    }
}
