/*
 * Stores "yes" as the answer, then dismisses. The order matters, because dismissing runs the
 * listener that sends whatever questionAction holds at that moment.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * The question popup's ok button: answers "yes" and closes the popup, whose dismiss listener
 * reports the answer.
 */
public class QuestionOkListener implements View.OnClickListener {
    private final BaseContentActivity activity;

    public QuestionOkListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.questionAction = "yes";
        activity.questionPopup.dismiss();
    }
}
