/*
 * Fetches docs by id. setDocIds joins the ids and chooses whether content comes back and whether
 * docs are saved; parse turns each returned document into a NewsItem and collects them for
 * getNewsList.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches docs with their content by id.
 */
public class NewsFetcher extends BaseRequest {
    private ArrayList newsList = new ArrayList();
    private boolean save;

    public NewsFetcher(DataListener listener) {
        super("/contents/content", listener);
    }

    /**
     * save keeps the fetched docs in NewsStore; withContent asks for the doc text.
     */
    public void setDocIds(String[] docIds, boolean withContent, boolean save) {
        this.save = save;
        // Ids are sent as one comma-joined string, e.g. {"a","b"} becomes "a,b".
        param("docids", android.text.TextUtils.join(",", docIds));
        param("content", withContent ? 1 : 0);
    }

    @Override
    protected void parse(JSONObject json) {
        JSONArray docs = json.optJSONArray("documents");
        for (int i = 0; docs != null && i < docs.length(); i++) {
            NewsItem news = NewsItem.fromJson(docs.optJSONObject(i));
            newsList.add(news);
            // Each doc is saved as soon as it is parsed, before the listener sees the list.
            if (save) {
                NewsStore.saveNews(news);
            }
        }
    }

    public ArrayList getNewsList() {
        return newsList;
    }
}
