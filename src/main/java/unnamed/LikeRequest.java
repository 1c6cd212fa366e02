/*
 * Builds the doc like request from the doc, channel, content type, source type, origin and
 * impression, then parses the answer's count. The doc id is kept so listeners such as
 * DataSourceListener can update the right row.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Toggles the user's like of a doc; the answer carries the doc's new count and may carry a
 * question, which becomes AppSettings.pendingQuestion.
 */
public class LikeRequest extends BaseRequest {
    private String docId;
    private int likeCount;

    public LikeRequest(DataListener listener) {
        super("/interact/like", listener);
    }

    public void setParams(String docId, String channelId, int contentType, int sourceType,
                          boolean fromContent, String impressionId) {
        this.docId = docId;
        param("docid", docId);
        param("channel", channelId);
        param("ctype", contentType);
        param("source_type", sourceType);
        // fromContent picks the origin sent: "content" from the reader, "list" from a list row.
        param("from", fromContent ? "content" : "list");
        param("impid", impressionId);
    }

    @Override
    protected void parse(JSONObject json) {
        likeCount = json.optInt("likeCount");
        // A question in the answer replaces any pending one on the settings singleton; without
        // one, the pending question is left as it was.
        JSONObject q = json.optJSONObject("question");
        if (q != null) {
            QuestionInfo question = new QuestionInfo();
            // A missing id or text stays null.
            question.id = q.optString("id", null);
            question.text = q.optString("text", null);
            AppSettings.getInstance().pendingQuestion = question;
        }
    }

    public String getDocId() {
        return docId;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
