/*
 * Posts the comma-joined ids from NewsStore.idsWithoutContent, then stores each returned document
 * as prefetched content in NewsStore.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the content of the stored docs that have none yet and keeps it as prefetched content
 * in NewsStore.
 */
public class PrefetchRequest extends BaseRequest {
    public PrefetchRequest(DataListener listener) {
        super("/contents/content", listener);
        // The id list is read once, when the request is built.
        param("docids", NewsStore.idsWithoutContent());
    }

    @Override
    protected void parse(JSONObject json) {
        JSONArray docs = json.optJSONArray("documents");
        // A missing documents array leaves the store unchanged.
        for (int i = 0; docs != null && i < docs.length(); i++) {
            NewsStore.putPrefetchedNews(NewsItem.fromJson(docs.optJSONObject(i)));
        }
    }
}
