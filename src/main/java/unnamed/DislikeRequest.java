/*
 * Builds the request that tells the server a doc is disliked, from a list or from the reader. The
 * doc id is kept so a listener can tell which doc the answer is for.
 */
package unnamed;

public class DislikeRequest extends BaseRequest {
    private String docId;

    public DislikeRequest(DataListener listener) {
        super("/interact/dislike", listener);
    }

    public void setParams(String docId, String channelId, int sourceType, int option,
                          boolean fromContent, String impressionId) {
        this.docId = docId;
        param("docid", docId);
        param("channel", channelId);
        param("source_type", sourceType);
        param("option", option);
        // fromContent picks the origin sent: "content" from the reader, "list" from a list row.
        param("from", fromContent ? "content" : "list");
        param("impid", impressionId);
    }

    public String getDocId() {
        return docId;
    }
}
