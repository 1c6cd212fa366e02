/*
 * Answers the joke page's share prompt. Both buttons write the thumb_up_comment_share preference,
 * so the answer is stored either way, and only a confirm calls the page's share helper.
 */
package unnamed;

import com.wellatro.photo.ui.content.JokeActivity;

/**
 * The answer to the joke page's "share thumbed-up comments" dialog: kept as the
 * thumb_up_comment_share preference, and a yes shares at once.
 */
public class JokeShareDialogListener implements ActionDialogBuilder.Listener {
    private final JokeActivity activity;

    public JokeShareDialogListener(JokeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        PrefsUtil.putBoolean("thumb_up_comment_share", true);
        JokeActivity.shareToWeibo(activity);
    }

    @Override
    public void onCancel() {
        PrefsUtil.putBoolean("thumb_up_comment_share", false);
    }
}
