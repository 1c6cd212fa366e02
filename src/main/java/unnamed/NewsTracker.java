/*
 * Logs a "newsViewed" analytics event carrying the doc id, and ignores a null doc.
 */
package unnamed;

/**
 * Notes each doc the user has viewed in the stats log.
 */
public class NewsTracker {
    public static void markViewed(NewsItem news) {
        if (news != null) {
            Analytics.logEvent("newsViewed", news.docId);
        }
    }
}
