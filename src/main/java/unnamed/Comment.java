/*
 * One comment as the server sends it, marked Serializable.
 */
package unnamed;

import org.json.JSONObject;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String docId;
    public int userId;
    public String nickname;
    public String text;
    public String time;
    public int likeCount;
    public boolean isOwn;

    /**
     * Missing string keys become null, missing numbers become 0 and a missing isOwn becomes false,
     * so a partial object still loads here.
     */
    public static Comment fromJson(JSONObject json) {
        Comment comment = new Comment();
        comment.id = json.optString("id", null);
        comment.docId = json.optString("docId", null);
        comment.userId = json.optInt("userId");
        comment.nickname = json.optString("nickname", null);
        comment.text = json.optString("text", null);
        comment.time = json.optString("time", null);
        comment.likeCount = json.optInt("likeCount");
        comment.isOwn = json.optBoolean("isOwn");
        return comment;
    }
}
