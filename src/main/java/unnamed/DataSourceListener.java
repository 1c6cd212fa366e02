/*
 * Listens for requests started from a news list. Every finished request is removed from the list's
 * observers, and a successful like request copies the server's count into the list's data source
 * before the list redraws.
 */
package unnamed;

import com.wellatro.photo.ui.widgets.NewsListView;

/**
 * The list's like results: the server's count goes into the source and the rows. The finished
 * request leaves the list's observers.
 */
public class DataSourceListener implements DataListener {
    private final NewsListView view;

    public DataSourceListener(NewsListView view) {
        this.view = view;
    }

    @Override
    public void onFinished(BaseRequest request) {
        // Removed first, whatever the outcome, so failed and non-like requests are dropped too.
        view.removeObserver(request);
        DataSource source = NewsListView.getDataSource(view);
        // Both the transport status and the server's result must succeed; otherwise the rows keep
        // their old counts.
        if (request instanceof LikeRequest && source != null && request.getStatus().isSuccess()
                && request.getResult().isSuccess()) {
            LikeRequest like = (LikeRequest) request;
            source.updateLikeCount(like.getDocId(), like.getLikeCount(), true);
            view.notifyDataChanged();
        }
    }
}
