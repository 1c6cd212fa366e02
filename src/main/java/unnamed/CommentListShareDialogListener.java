/*
 * Records the answer to the share dialog, so later thumb-ups know whether to share without asking.
 */
package unnamed;

import com.wellatro.photo.ui.content.NewsCommentsListActivity;

/**
 * The answer to the comment list's "share thumbed-up comments" dialog: kept as the
 * thumb_up_comment_share preference, and a yes shares at once.
 */
public class CommentListShareDialogListener implements ActionDialogBuilder.Listener {
    private final NewsCommentsListActivity activity;

    public CommentListShareDialogListener(NewsCommentsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        PrefsUtil.putBoolean("thumb_up_comment_share", true);
        // The choice is saved before the share starts, so it holds whatever the share does.
        NewsCommentsListActivity.shareToWeibo(activity);
    }

    @Override
    public void onCancel() {
        PrefsUtil.putBoolean("thumb_up_comment_share", false);
    }
}
