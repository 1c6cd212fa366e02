/*
 * Hands out the data source for a source type from a static map keyed by that type, and builds a
 * new one whenever the requested channel differs from the one the stored source holds.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * One data source per source type; a new channel or keyword replaces that type's source.
 */
public class DataSourceFactory {
    private static final HashMap sources = new HashMap();

    public static DataSource create(int sourceType, Bundle params) {
        if (params == null) {
            return null;
        }
        String channel = params.getString("channelid");
        // A channel id wins over keywords; with neither, or with no params at all, no source is
        // made and null is returned.
        if (channel == null) {
            channel = params.getString("keywords");
        }
        if (channel == null) {
            return null;
        }
        DataSource source = (DataSource) sources.get(sourceType);
        // Example: type 3 holds a source for channel "a"; a call for "b" builds a new source and
        // overwrites the entry, so each type keeps one channel at a time.
        if (source == null || !TextUtils.equals(source.getChannel(), channel)) {
            source = new DataSource(sourceType, channel);
            sources.put(sourceType, source);
        }
        return source;
    }
}
