/*
 * Handles the two buttons of a row's feedback panel. The panel's tag gives the row's index in the
 * list's items. Like flips the doc's like state and icon; dislike closes the panel, slides the row
 * away and sends a dislike request.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * The like and dislike buttons of a news row's feedback panel. Like toggles the like; dislike
 * slides the row out and tells the server.
 */
public class ItemActionListener implements View.OnClickListener {
    private final NewsListView view;

    public ItemActionListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        NormalItemViewHolder holder = (NormalItemViewHolder) v.getTag();
        // The button's tag is the row's holder, and the tag of that holder's panel is the position
        // in the list's items.
        int index = (Integer) holder.likeHolder.feedbackPanel.getTag();
        NewsItem news = (NewsItem) ((ListItem) NewsListView.getItems(view).get(index)).data;
        if (v.getId() == R.id.btnLike) {
            NewsListView.callToggleLikeState(view, news);
            NewsListView.callUpdateLikeIcon(view, holder.likeHolder, news.liked);
        } else {
            NewsListView.callHideFeedbackPanel(view);
            ListView list = view.getRefreshableView();
            // Turns the item position into a child of the visible list by adding the header rows
            // and subtracting the first visible position. Example: index 5, one header, first
            // visible 3 gives child 3.
            View row = list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
            NewsListView.callSlideOutView(view, row, index);
            // No listener is given, so the answer is never read; fromContent false sends the
            // origin "list".
            DislikeRequest request = new DislikeRequest(null);
            request.setParams(news.docId, NewsListView.getChannelId(view), NewsListView.getSourceType(view), 0,
                    false, news.impressionId);
            request.execute();
        }
    }
}
