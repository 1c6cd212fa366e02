/*
 * A Runnable posted to close the activity's login banner later; it holds the activity until it
 * runs.
 */
package unnamed;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * Closes the login banner when its time is up.
 */
public class LoginTipTimeout implements Runnable {
    private final BaseContentActivity activity;

    public LoginTipTimeout(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissLoginTipsPopup();
    }
}
