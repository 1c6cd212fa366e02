/*
 * Builds the news page link and the share link from BaseRequest.serverUrl, URI-encoding each query
 * value.
 */
package unnamed;

import android.net.Uri;

/**
 * Links to a doc on the news server: the page itself and the link shared to a target app.
 */
public class UrlUtil {
    public static String getNewsUrl(String docId) {
        return BaseRequest.serverUrl + "/news?docid=" + Uri.encode(docId);
    }

    public static String buildShareUrl(String docId, String targetPackage, String source) {
        // The share link always extends the news link, appending source then package, e.g.
        // serverUrl/news?docid=n01&s=…&p=….
        return getNewsUrl(docId) + "&s=" + Uri.encode(source) + "&p=" + Uri.encode(targetPackage);
    }
}
