/*
 * The doc model shared by the lists and the reader. fromJson reads each field from the server's
 * JSON with null, zero or false defaults, builds the image list, and hands any extra object to
 * NewsExtra.fromJson along with the doc's contentType. parseTags splits a tag string into
 * TagItems.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One doc of a list or of the reader, as the news server sends it.
 */
public class NewsItem implements Serializable {
    public String docId;
    public String title;
    public String source;
    public String publishTime;
    public String content;
    public String url;
    public String category;
    public String impressionId;
    public String site;
    public String imageUrl;
    public ArrayList imageUrls;
    public String relatedTags;
    public int likeCount;
    public int commentCount;
    public boolean liked;
    public int contentType;
    public int displayType;
    public int badge;
    public NewsExtra extra;

    /**
     * Missing strings stay null and missing numbers and flags read as 0 or false, so callers must
     * allow for nulls.
     */
    public static NewsItem fromJson(JSONObject json) {
        NewsItem item = new NewsItem();
        item.docId = json.optString("docId", null);
        item.title = json.optString("title", null);
        item.source = json.optString("source", null);
        item.publishTime = json.optString("publishTime", null);
        item.content = json.optString("content", null);
        item.url = json.optString("url", null);
        item.category = json.optString("category", null);
        item.impressionId = json.optString("impressionId", null);
        item.site = json.optString("site", null);
        // The isNull check makes an explicit JSON null give null, instead of the text optString
        // would return for it.
        item.imageUrl = json.isNull("imageUrl") ? null : json.optString("imageUrl", null);
        item.relatedTags = json.optString("relatedTags", null);
        item.likeCount = json.optInt("likeCount");
        item.commentCount = json.optInt("commentCount");
        item.liked = json.optBoolean("liked");
        item.contentType = json.optInt("contentType");
        item.displayType = json.optInt("displayType");
        item.badge = json.optInt("badge");
        JSONArray urls = json.optJSONArray("imageUrls");
        // imageUrls stays null when the array is absent and is an empty list when the array is
        // empty.
        if (urls != null) {
            item.imageUrls = new ArrayList();
            for (int i = 0; i < urls.length(); i++) {
                item.imageUrls.add(urls.optString(i));
            }
        }
        JSONObject extra = json.optJSONObject("extra");
        if (extra != null) {
            // contentType is read above, so the extra's subclass follows it.
            item.extra = NewsExtra.fromJson(item.contentType, extra);
        }
        return item;
    }

    /**
     * "tag1,tag2" to its tags; blank names are skipped.
     */
    public static TagItem[] parseTags(String text) {
        ArrayList tags = new ArrayList();
        if (text != null) {
            // Example: " a, ,b " gives the tags a and b; null or empty text gives an empty array.
            for (String name : text.split(",")) {
                if (name.trim().length() > 0) {
                    TagItem tag = new TagItem();
                    tag.name = name.trim();
                    tags.add(tag);
                }
            }
        }
        return (TagItem[]) tags.toArray(new TagItem[tags.size()]);
    }
}
