/*
 * Starts a reload of page 0 with the source's default count when the list is refreshable and has a
 * data source. Otherwise it ends the refresh at once, so the pull header does not keep spinning.
 */
package unnamed;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * Pull to refresh: reloads the list's first page. The pull has already set the refreshing state,
 * which NewsListView.refreshData takes for a running refresh, so the load is started here.
 */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener {
    private final NewsListView view;

    public RefreshListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        DataSource source = NewsListView.getDataSource(view);
        if (!view.refreshable || source == null) {
            view.onRefreshComplete();
            return;
        }
        // A load already running ends the refresh when it finishes.
        source.load(0, DataSource.DEFAULT_COUNT, false);
    }
}
