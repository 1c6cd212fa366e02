/*
 * Routes clicks inside a row by the view's tag. A String tag is a URL to open; any other tag is
 * the row's NewsItem, and the view id picks like, comment or share.
 */
package unnamed;

import android.view.View;

import com.wellatro.photo.R;
import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * The action clicks inside a row: a joke's like, comment and share (tag: the joke), and a content
 * list's titles (tag: the title's url).
 */
public class ItemActionClickListener implements View.OnClickListener {
    private final NewsListView view;

    public ItemActionClickListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof String) {
            NewsListView.callOpenWebUrl(view, (String) v.getTag());
            return;
        }
        NewsItem news = (NewsItem) v.getTag();
        // After a like toggle the list is told its data changed so the row redraws; any id that is
        // neither like nor comment counts as share.
        if (v.getId() == R.id.joke_like) {
            NewsListView.callToggleLikeState(view, news);
            view.notifyDataChanged();
        } else if (v.getId() == R.id.joke_comment) {
            NewsListView.callOnCommentClicked(view, news);
        } else {
            NewsListView.callOnShareClicked(view, news);
        }
    }
}
