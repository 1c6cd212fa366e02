/*
 * One request posts one log entry. Each log method sets path to /log/ plus its kind and adds the
 * doc, channel, source and impression parameters, and read-time also adds the time. Each call
 * rewrites path, so the last log method called decides where the request goes.
 */
package unnamed;

/**
 * The view, share and read-time logs the server keeps.
 */
public class ShareRequest extends BaseRequest {
    public ShareRequest(DataListener listener) {
        super("/log", listener);
    }

    public void logView(String docId, String channelId, String from) {
        setLog("view", docId, channelId, from, null);
    }

    public void logShare(String docId, String channelId, String from, String impressionId) {
        setLog("share", docId, channelId, from, impressionId);
    }

    public void logReadTime(String docId, String channelId, String from, String impressionId,
                            long time) {
        setLog("read-time", docId, channelId, from, impressionId);
        param("time", time);
    }

    private void setLog(String kind, String docId, String channelId, String from, String impressionId) {
        path = "/log/" + kind;
        param("docid", docId);
        param("channel", channelId);
        param("from", from);
        param("impid", impressionId);
    }
}
