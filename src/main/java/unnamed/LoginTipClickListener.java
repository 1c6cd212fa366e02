/*
 * Click handler for the login banner. It dismisses the banner first, then starts the comment login
 * screen with request code 1001, so the result comes back to the activity under that code.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.wellatro.photo.ui.content.BaseContentActivity;
import com.wellatro.photo.ui.guide.CommentLoginActivity;

/**
 * A tap on the login banner closes it and opens the login screen (result 1001).
 */
public class LoginTipClickListener implements View.OnClickListener {
    private final BaseContentActivity activity;

    public LoginTipClickListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissLoginTipsPopup();
        activity.startActivityForResult(new Intent(activity, CommentLoginActivity.class), 1001);
    }
}
