/*
 * Base type for the extra data a list entry may carry, and the parser that builds it. fromJson
 * picks a subclass from the entry's contentType, fills that subclass's fields from the JSON, then
 * sets the shared name and colours on whatever it built. NewsItem.fromJson calls it when an entry
 * has an extra object.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a list entry carries beside a plain doc; the subclass follows the entry's contentType.
 */
public class NewsExtra implements Serializable {
    public String name;
    public String textColor;
    public String highlightColor;

    /**
     * contentType 2, 1, 5, 6 and 7 map to group, link group, article group, title list and ad; any
     * other value gives a bare NewsExtra with only the shared fields.
     */
    static NewsExtra fromJson(int contentType, JSONObject json) {
        NewsExtra extra;
        if (contentType == 2) {
            ExpandableGroup group = new ExpandableGroup();
            JSONArray news = json.optJSONArray("news");
            // A missing array leaves the list empty; each element is parsed as a full NewsItem.
            for (int i = 0; news != null && i < news.length(); i++) {
                group.getNewsList().add(NewsItem.fromJson(news.optJSONObject(i)));
            }
            group.footerName = json.optString("footerName", null);
            group.footerId = json.optString("footerId", null);
            group.footerLabel = json.optString("footerLabel", null);
            extra = group;
        } else if (contentType == 1) {
            ExpandableNews group = new ExpandableNews();
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                NewsGroupItem item = new NewsGroupItem();
                // Each link keeps only its id, name and label; missing keys stay null.
                item.id = o.optString("id", null);
                item.name = o.optString("name", null);
                item.label = o.optString("label", null);
                group.getItems().add(item);
            }
            // A missing hasMore reads as false.
            group.hasMore = json.optBoolean("hasMore");
            group.moreTitle = json.optString("moreTitle", null);
            extra = group;
        } else if (contentType == 5) {
            ArticleGroup group = new ArticleGroup();
            JSONArray blocks = json.optJSONArray("blocks");
            for (int i = 0; blocks != null && i < blocks.length(); i++) {
                JSONObject o = blocks.optJSONObject(i);
                NewsBlock block = new NewsBlock();
                // Article blocks carry a title, URL and image; title-list blocks below keep only
                // the title and URL.
                block.title = o.optString("title", null);
                block.url = o.optString("url", null);
                block.imageUrl = o.optString("imageUrl", null);
                group.getBlocks().add(block);
            }
            group.footerName = json.optString("footerName", null);
            group.footerId = json.optString("footerId", null);
            group.footerLabel = json.optString("footerLabel", null);
            extra = group;
        } else if (contentType == 6) {
            ListContent list = new ListContent();
            JSONArray contents = json.optJSONArray("contents");
            for (int i = 0; contents != null && i < contents.length(); i++) {
                JSONObject o = contents.optJSONObject(i);
                NewsBlock block = new NewsBlock();
                block.title = o.optString("title", null);
                block.url = o.optString("url", null);
                list.getContents().add(block);
            }
            extra = list;
        } else if (contentType == 7) {
            AdNews ad = new AdNews();
            // A missing adStyle reads as 0.
            ad.adStyle = json.optInt("adStyle");
            ad.url = json.optString("url", null);
            extra = ad;
        } else {
            extra = new NewsExtra();
        }
        // Set last, on every kind, so all subclasses share these fields.
        extra.name = json.optString("name", null);
        extra.textColor = json.optString("textColor", null);
        extra.highlightColor = json.optString("highlightColor", null);
        return extra;
    }
}
