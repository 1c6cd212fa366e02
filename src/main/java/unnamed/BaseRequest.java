/*
 * Builds a GET URL from the server address, the request path, the current user id and the
 * parameters a subclass added, then reads the JSON answer on a new thread. Status records whether
 * a JSON answer arrived, and Result holds its code. A subclass's parse reads the rest only when
 * that code is 0. The listener hears about the request on the main thread in every case, so it
 * must check both flags.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One call to the news server. execute() runs it off the main thread and hands the finished
 * request to its DataListener on the main thread.
 */
public abstract class BaseRequest implements ListObserver {
    /**
     * The server address: a setting, "news.server", that points at this machine.
     */
    public static String serverUrl = System.getProperty("news.server", "http://127.0.0.1:8090");

    /**
     * Bound to the main looper, so the finish callback runs on the UI thread whichever thread
     * posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected DataListener listener;
    private final StringBuilder query = new StringBuilder();
    protected String path;
    private final Status status = new Status();
    /**
     * Starts at -1, so isSuccess stays false when no answer was read.
     */
    private Result result = new Result(-1);

    public BaseRequest(String path, DataListener listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * Null values are skipped. Each pair starts with '&' because call places the query after
     * "?userid=...". For example, param("start", 0) then param("count", 10) append
     * "&start=0&count=10".
     */
    protected void param(String name, Object value) {
        if (value == null) {
            return;
        }
        try {
            query.append('&').append(name).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Reads the answer off the main thread; the fields it sets are read on the main thread after.
     */
    protected void parse(JSONObject json) throws Exception {
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                call();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the post runs, so a listener set to null before
                        // then is never called.
                        DataListener l = listener;
                        if (l != null) {
                            l.onFinished(BaseRequest.this);
                        }
                    }
                });
            }
        }).start();
    }

    private void call() {
        UserInfo user = AppSettings.getInstance().getUser();
        // Example: path "/channel/news-list", user id 5 and channel "x" give serverUrl +
        // "/channel/news-list?userid=5&channel=x".
        String url = serverUrl + path + "?userid=" + (user == null ? 0 : user.userId) + query;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // For codes of 400 and above, the body is still read, from the error stream, and
            // parsed like any other.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // A null error stream leaves the body empty, so the JSONObject constructor throws and
            // status stays false.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            conn.disconnect();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // Set only after the body parsed as JSON, so an answer that is not JSON counts as a
            // failed call.
            status.success = true;
            result = new Result(json.optInt("code", -1));
            if (result.isSuccess()) {
                parse(json);
            }
        } catch (Exception e) {
            // An exception thrown by parse also lands here, and status and result keep what was
            // set before it.
            AppLogger.log("BaseRequest", "request failed: " + url + " " + e);
        }
    }

    /**
     * Whether the network call itself went through.
     */
    public static class Status {
        boolean success = false;

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * The server's answer code: 0 is success.
     */
    public static class Result {
        private final int code;

        Result(int code) {
            this.code = code;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public int getCode() {
            return code;
        }
    }
}
