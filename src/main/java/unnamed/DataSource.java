/*
 * Keeps the current list in memory, fetches pages with ListRequest and merges each answer in
 * onFinished, which is also where loading is cleared. The list's own callback hears the outcome of
 * every load unless the source is detached, while added callbacks hear only data changes.
 * saveCache writes the list to a file in the app's cache directory named after the channel, and
 * register reads it back for type 0.
 */
package unnamed;

import com.wellatro.photo.HipuApplication;
import com.wellatro.photo.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A news list loaded page by page from the server for one channel or keyword. It tells the list
 * that shows it (setCallback, register) when a load ends, and the readers that added themselves
 * when its docs change.
 */
public class DataSource implements DataListener {
    public static final int DEFAULT_COUNT = 10;

    private final int sourceType;
    private final String channel;
    private LinkedList newsList = new LinkedList();
    private DataSourceCallback callback;
    /**
     * Readers' callbacks, told of changes through notifyChanged; a callback added twice is told
     * twice.
     */
    private final ArrayList callbacks = new ArrayList();
    /**
     * True from load until onFinished, so only one request runs at a time.
     */
    private boolean loading = false;
    /**
     * Set when a page came back shorter than asked, which stops loadMore; a later full page clears
     * it.
     */
    private boolean finished = false;
    private boolean detached = false;
    /**
     * The number of docs the server reported as newer on the last refresh, held until
     * onLoadHandled clears it.
     */
    private int newCount = 0;

    public DataSource(int sourceType, String channel) {
        this.sourceType = sourceType;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Hands the list its source: type 0 first shows the list saved at the last start, then a
     * load from the server begins.
     */
    public void register(DataSourceCallback callback, DataListener listener) {
        this.callback = callback;
        detached = false;
        // The file is read only while the list is empty, so a second register keeps the list
        // already loaded.
        if (newsList.isEmpty() && sourceType == 0) {
            restoreCache();
        }
        if (!newsList.isEmpty() && callback != null) {
            // Shows the restored or earlier list at once, as a success with no error, before the
            // server answers.
            callback.onLoadFinished(0, true, 0);
        }
        // If a load is already running, this refresh is dropped and the running load's result
        // reaches the new callback instead.
        load(0, DEFAULT_COUNT, true);
    }

    public void setCallback(DataSourceCallback callback) {
        this.callback = callback;
    }

    public void addCallback(DataSourceCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(DataSourceCallback callback) {
        callbacks.remove(callback);
    }

    public void attach() {
        detached = false;
    }

    public void detach() {
        detached = true;
    }

    /**
     * Starts a load unless one runs. start 0 replaces the list, any other start appends a page.
     */
    public boolean load(int start, int count, boolean isAuto) {
        if (loading) {
            return false;
        }
        loading = true;
        ListRequest request = new ListRequest(this, start, count);
        request.execute();
        return true;
    }

    public void loadMore() {
        if (!finished) {
            // The next page starts at the current size: with 20 docs loaded, it asks for docs 20
            // to 29.
            load(newsList.size(), DEFAULT_COUNT, false);
        }
    }

    @Override
    public void onFinished(BaseRequest request) {
        ListRequest req = (ListRequest) request;
        loading = false;
        int status = 0;
        int errCode = 0;
        boolean updated = false;
        // status 1 marks a failed call; a server error code keeps status 0 and sets only the
        // message id.
        if (!req.getStatus().isSuccess()) {
            status = 1;
            errCode = R.string.network_error;
        } else if (!req.getResult().isSuccess()) {
            errCode = R.string.load_failed;
        } else {
            // A refresh swaps in a new list object, so code holding the old list from getNewsList
            // keeps the old docs.
            if (req.start == 0) {
                newsList = new LinkedList();
                newCount = req.newCount;
            }
            newsList.addAll(req.items);
            // Example: asked for 10 and got 7, so the channel counts as fully loaded.
            finished = req.items.size() < req.count;
            updated = true;
            for (Object o : req.items) {
                // Each doc is also stored, so refreshItem can later take a reader's changed copy.
                NewsStore.saveNews((NewsItem) o);
            }
        }
        // Reported on failures too, with updated false. A detached source tells its list nothing,
        // while added callbacks still get change notices.
        if (callback != null && !detached) {
            callback.onLoadFinished(status, updated, errCode);
        }
        if (updated) {
            notifyChanged(0, true, -1);
        }
    }

    private void notifyChanged(int changeType, boolean changedAll, int changedIndex) {
        // Iterates over a copy, so a callback may remove itself during the notice without breaking
        // the loop.
        for (Object o : new ArrayList(callbacks)) {
            ((DataSourceCallback) o).onDataChanged(changeType, changedAll, changedIndex);
        }
    }

    /**
     * Called by the list once it has read a load's result.
     */
    public void onLoadHandled() {
        newCount = 0;
    }

    public LinkedList getNewsList() {
        return newsList;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getNewCount() {
        return newCount;
    }

    /**
     * Takes the stored copy of a doc, which a reader may have changed.
     */
    public void refreshItem(String docId) {
        NewsItem stored = NewsStore.getNews(docId);
        int i = indexOf(docId);
        if (stored != null && i >= 0) {
            newsList.set(i, stored);
            // Change type 1 names a single changed index; a full reload sends type 0 with index
            // -1.
            notifyChanged(1, false, i);
        }
    }

    /**
     * Passing notify as false lets the caller change the count without sending a change notice.
     */
    public void updateLikeCount(String docId, int likeCount, boolean notify) {
        int i = indexOf(docId);
        if (i >= 0) {
            ((NewsItem) newsList.get(i)).likeCount = likeCount;
            if (notify) {
                notifyChanged(1, false, i);
            }
        }
    }

    private int indexOf(String docId) {
        int i = 0;
        for (Iterator it = newsList.iterator(); it.hasNext(); i++) {
            // A null id matches nothing, so the result is -1.
            if (docId != null && docId.equals(((NewsItem) it.next()).docId)) {
                return i;
            }
        }
        return -1;
    }

    private File cacheFile() {
        // Example: channel "sports" gives the file name "list_sports", and a null channel gives
        // "list_null".
        return new File(HipuApplication.getInstance().getCacheDir(), "list_" + channel);
    }

    /**
     * A failure is only logged; the list in memory is unchanged.
     */
    public void saveCache() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile()))) {
            out.writeObject(newsList);
        } catch (Exception e) {
            AppLogger.log("DataSource", "cannot save cache: " + e);
        }
    }

    private void restoreCache() {
        if (!cacheFile().exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile()))) {
            // If the read fails, the list stays as it was before.
            newsList = (LinkedList) in.readObject();
        } catch (Exception e) {
            AppLogger.log("DataSource", "cannot read cache: " + e);
        }
    }

    /**
     * One page of the channel; on a refresh the server counts the docs newer than our first.
     */
    static class ListRequest extends BaseRequest {
        final int start;
        final int count;
        final ArrayList items = new ArrayList();
        int newCount = 0;

        ListRequest(DataSource source, int start, int count) {
            super("/channel/news-list", source);
            this.start = start;
            this.count = count;
            param("channel", source.channel);
            param("start", start);
            param("count", count);
            // Only a refresh of a non-empty list sends its first doc id, which is the doc the
            // server counts newer docs against.
            if (start == 0 && !source.newsList.isEmpty()) {
                param("last_docid", ((NewsItem) source.newsList.getFirst()).docId);
            }
        }

        @Override
        protected void parse(JSONObject json) {
            // Missing keys give 0 new docs and no items; items are appended in the order the
            // server sent them.
            newCount = json.optInt("new_count");
            JSONArray result = json.optJSONArray("result");
            for (int i = 0; result != null && i < result.length(); i++) {
                items.add(NewsItem.fromJson(result.optJSONObject(i)));
            }
        }
    }
}
