/*
 * Keeps two process-wide maps keyed by doc id: the docs seen so far, and the contents fetched
 * ahead for them. Every method is synchronized on the class, so reads and writes from different
 * threads take turns. idsWithoutContent links the two maps by listing stored docs that have no
 * content and no prefetched copy. PrefetchRequest sends that list and fills the prefetched map
 * with what comes back.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The docs the app has seen, by id, and the contents fetched ahead for them.
 */
public class NewsStore {
    private static final HashMap newsMap = new HashMap();
    private static final HashMap prefetched = new HashMap();

    public static synchronized NewsItem getNews(String docId) {
        return (NewsItem) newsMap.get(docId);
    }

    public static synchronized void saveNews(NewsItem news) {
        // Docs that are null or have no id are ignored. A doc whose id is already stored replaces
        // the earlier one.
        if (news != null && news.docId != null) {
            newsMap.put(news.docId, news);
        }
    }

    public static synchronized NewsItem getPrefetchedNews(String docId) {
        return (NewsItem) prefetched.get(docId);
    }

    public static synchronized void putPrefetchedNews(NewsItem news) {
        prefetched.put(news.docId, news);
    }

    public static synchronized void removePrefetchedNews(String docId) {
        prefetched.remove(docId);
    }

    /**
     * The ids of stored docs with neither content nor a prefetched copy, joined by commas.
     */
    static synchronized String idsWithoutContent() {
        ArrayList ids = new ArrayList();
        for (Object o : newsMap.values()) {
            NewsItem news = (NewsItem) o;
            if (news.content == null && !prefetched.containsKey(news.docId)) {
                ids.add(news.docId);
            }
        }
        // The ids come out in HashMap iteration order, which is not fixed.
        return TextUtils.join(",", ids);
    }
}
