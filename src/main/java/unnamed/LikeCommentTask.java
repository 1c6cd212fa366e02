/*
 * Likes one comment by its id. After parse, getLikeCount holds the comment's count from the
 * answer, or 0 when the field is missing.
 */
package unnamed;

import org.json.JSONObject;

public class LikeCommentTask extends BaseRequest {
    private int likeCount;

    public LikeCommentTask(DataListener listener) {
        super("/interact/like-comment", listener);
    }

    public void setTargetId(String commentId) {
        param("comment_id", commentId);
    }

    @Override
    protected void parse(JSONObject json) {
        likeCount = json.optInt("likeCount");
    }

    public int getLikeCount() {
        return likeCount;
    }
}
