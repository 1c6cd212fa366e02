/*
 * Works in one of two modes, chosen by the constructor. With an activity, it sends the answer
 * stored in questionAction for questionKey, then drops the activity's popup reference. With a list
 * view, it asks the list to dismiss its popups.
 */
package unnamed;

import android.widget.PopupWindow;

import com.wellatro.photo.ui.content.BaseContentActivity;
import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * Clears a popup when it closes: the reader's question popup (reporting the answer to the server)
 * or the news list's share and action popups.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    private BaseContentActivity activity;
    private NewsListView listView;

    public PopupDismissListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    public PopupDismissListener(NewsListView listView) {
        this.listView = listView;
    }

    @Override
    public void onDismiss() {
        if (activity != null) {
            // The action is whatever the ok, close or timeout path left in questionAction, so that
            // field must be set before dismiss is called.
            new AnswerRequest(activity.questionKey, activity.questionAction).execute();
            // Cleared so the activity stops holding the closed popup.
            activity.questionPopup = null;
        } else {
            listView.dismissPopups();
        }
    }

    /**
     * /interact/answer: the user's answer (yes, no or ignore) to a question.
     */
    private static class AnswerRequest extends BaseRequest {
        AnswerRequest(String question, String action) {
            super("/interact/answer", null);
            param("question", question);
            param("action", action);
        }
    }
}
