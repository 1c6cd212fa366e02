/*
 * Keeps the popup that was current at construction instead of reading the activity when it runs,
 * so it only ever closes that one popup. The isShowing check makes a run after the popup has
 * closed do nothing.
 */
package unnamed;

import android.widget.PopupWindow;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * Closes the question popup shown when this was made, if it is still up; the answer stays
 * "ignore".
 */
public class QuestionTimeoutRunnable implements Runnable {
    private final PopupWindow popup;

    public QuestionTimeoutRunnable(BaseContentActivity activity) {
        this.popup = activity.questionPopup;
    }

    @Override
    public void run() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
