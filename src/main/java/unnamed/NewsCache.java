/*
 * An in-memory set of liked docs, keyed by doc id in insertion order. The methods are static and
 * synchronized, so every thread sees one set, and adding the same id again replaces its entry.
 */
package unnamed;

import java.util.LinkedHashMap;

/**
 * The docs the user has liked.
 */
public class NewsCache {
    private static final LinkedHashMap liked = new LinkedHashMap();

    public static synchronized void addLiked(NewsItem news) {
        liked.put(news.docId, news);
    }

    public static synchronized void removeLiked(String docId, int type) {
        liked.remove(docId);
    }

    public static synchronized boolean isLiked(String docId) {
        return liked.containsKey(docId);
    }
}
