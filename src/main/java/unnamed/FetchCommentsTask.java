/*
 * Fetches one page of a doc's comments. setRequest fills the parameters, parse fills both lists
 * and the total from the answer, and the getters read them once the listener is told.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a doc's comments, with its hot comments on the first page.
 */
public class FetchCommentsTask extends BaseRequest {
    private ArrayList comments = new ArrayList();
    private ArrayList hotComments = new ArrayList();
    private int totalCount = 0;

    public FetchCommentsTask(DataListener listener) {
        super("/contents/comments", listener);
    }

    public void setRequest(String docId, String lastId, int count) {
        param("docid", docId);
        param("last_comment_id", lastId);
        param("count", count);
    }

    @Override
    protected void parse(JSONObject json) {
        // A missing total reads as 0, and a missing array leaves its list empty.
        totalCount = json.optInt("total");
        read(json.optJSONArray("comments"), comments);
        read(json.optJSONArray("hot_comments"), hotComments);
    }

    private static void read(JSONArray array, ArrayList into) {
        // Each entry goes through Comment.fromJson and is appended, so the lists only grow within
        // this task.
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(Comment.fromJson(array.optJSONObject(i)));
        }
    }

    public ArrayList getComments() {
        return comments;
    }

    public ArrayList getHotComments() {
        return hotComments;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
