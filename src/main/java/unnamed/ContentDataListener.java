/*
 * Routes a reader screen's finished requests by type. Like and dislike results go to the screen's
 * handlers, and a fetched doc replaces the one shown.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.photo.ui.content.BaseContentActivity;
import com.wellatro.photo.ui.content.NewsActivity;

import java.util.ArrayList;

/**
 * The reader's request listener: like and dislike answers, and a fetched doc, which is shown if it
 * is still the reader's doc.
 */
public class ContentDataListener implements DataListener {
    private final BaseContentActivity activity;

    public ContentDataListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(BaseRequest request) {
        if (request instanceof LikeRequest) {
            activity.onLikeResult(request);
        } else if (request instanceof DislikeRequest) {
            activity.onDislikeResult(request);
        } else if (request instanceof NewsFetcher) {
            ArrayList docs = ((NewsFetcher) request).getNewsList();
            // Uses TextUtils.equals, which also matches two null ids. An empty answer, or a doc
            // with another id, is dropped.
            if (docs.isEmpty() || !TextUtils.equals(((NewsItem) docs.get(0)).docId, activity.docId)) {
                return;
            }
            // Only the first doc of the answer is used.
            NewsItem doc = (NewsItem) docs.get(0);
            if (activity instanceof NewsActivity) {
                ((NewsActivity) activity).onNewsFetched(doc);
            } else {
                // Other readers have no public way to redraw: the rebuilt screen shows the saved
                // news.
                activity.news = doc;
                activity.recreate();
            }
        }
    }
}
