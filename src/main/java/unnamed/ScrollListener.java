/*
 * Stores the top child's offset on every scroll and updates the sticky header when there is one.
 * It asks the source for more once the last visible row reaches the second-to-last row. The fling
 * flag is kept on the list view, and when a fling ends the data is refreshed so the rows bound
 * during the fling are bound again.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * Scrolling the list: loads the next page near the end, moves the sticky date header, remembers
 * the top row's offset, and shows only cached images during a fling.
 */
public class ScrollListener implements AbsListView.OnScrollListener {
    private final NewsListView view;

    public ScrollListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onScroll(AbsListView list, int first, int visibleCount, int totalCount) {
        View top = list.getChildAt(0);
        // With no child on screen the offset is 0.
        NewsListView.setScrollOffset(view, top == null ? 0 : top.getTop());
        if (view.hasStickyHeader()) {
            NewsListView.callUpdateStickyHeader(view);
        }
        DataSource source = NewsListView.getDataSource(view);
        // For example, with 20 rows, first 15 and 4 visible, 19 >= 19 starts loading one row
        // before the end. A pass with visibleCount 0 is skipped.
        if (source != null && visibleCount > 0 && first + visibleCount >= totalCount - 1) {
            source.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView list, int state) {
        if (state == SCROLL_STATE_FLING) {
            NewsListView.setFlinging(view, true);
        } else if (NewsListView.isFlinging(view)) {
            NewsListView.setFlinging(view, false);
            view.notifyDataChanged();
        }
    }
}
