/*
 * Toggles a news row's feedback panel, using the list's pinnedView as the one open panel. A tap on
 * the open row only closes it; any other tap closes whatever is open and opens this row's panel.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * The feedback toggle of a news row: opens the row's panel, closing any other, or closes it.
 */
public class FeedbackClickListener implements View.OnClickListener {
    private final NewsListView view;

    public FeedbackClickListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LikeViewHolder holder = (LikeViewHolder) v.getTag(com.wellatro.photo.R.id.feedback);
        // Read before the hide call, which runs on every tap, so a second tap on the same row
        // closes without reopening.
        boolean wasOpen = view.pinnedView == holder.feedbackPanel;
        NewsListView.callHideFeedbackPanel(view);
        if (!wasOpen) {
            // The button's tag holds the row's position in the list's items, and that item's data
            // is the row's NewsItem.
            int index = (Integer) v.getTag(com.wellatro.photo.R.id.btnToggle);
            NewsItem news = (NewsItem) ((ListItem) NewsListView.getItems(view).get(index)).data;
            NewsListView.callUpdateLikeIcon(view, holder, news.liked);
            NewsListView.callUpdateUnlikeIcon(view, holder);
            holder.feedbackPanel.setVisibility(View.VISIBLE);
            NewsListView.callSetFeedbackIcon(view, holder.toggleIcon, false);
            // Recorded so the next tap, on this row or another, knows which panel is open.
            view.pinnedView = holder.feedbackPanel;
        }
    }
}
