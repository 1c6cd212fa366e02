/*
 * Click listener bound to one NewsListView that folds the list's open feedback panel through the
 * static callHideFeedbackPanel. The clicked view itself is ignored.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * A tap on an open feedback panel, off its buttons, folds it.
 */
public class ToggleClickListener implements View.OnClickListener {
    private final NewsListView view;

    public ToggleClickListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        NewsListView.callHideFeedbackPanel(view);
    }
}
