/*
 * Sets the answer to "no" before dismissing, because the popup's dismiss listener sends whatever
 * questionAction holds at that moment.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * The question popup's close button: answers "no" and closes the popup.
 */
public class QuestionCloseListener implements View.OnClickListener {
    private final BaseContentActivity activity;

    public QuestionCloseListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.questionAction = "no";
        activity.questionPopup.dismiss();
    }
}
