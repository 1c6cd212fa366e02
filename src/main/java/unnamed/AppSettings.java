/*
 * Holds one process-wide instance of state the screens share, mostly public fields that screens
 * set and clear directly. The user is read lazily from preferences and written back on every
 * change. Disliked ids live only in memory, in the Filter.
 */
package unnamed;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * State the screens share: the user, the list handed to a reader, and what the reader leaves
 * for the list.
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    /**
     * A list's source handed to the reader it opens; the reader takes it and clears it.
     */
    public DataSource sharedDataSource = null;
    public QuestionInfo pendingQuestion = null;
    public Object pendingList = null;
    public String pushDocId = null;
    public String currentDocId = null;
    public String currentChannel = null;
    public int dislikedIndex = -1;
    public int returnIndex = -1;
    public long timeBase = 0;
    public LinkedList statusList = null;
    private UserInfo user = null;
    private final Filter filter = new Filter();

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * The first call builds the user from preferences, defaulting to id -1, account type 0 and a
     * null nickname. Later calls return the same object without rereading.
     */
    public UserInfo getUser() {
        if (user == null) {
            user = new UserInfo();
            user.userId = PrefsUtil.getInt("user_id", -1);
            user.accountType = PrefsUtil.getInt("account_type", 0);
            user.nickname = PrefsUtil.getString("nickname", null);
        }
        return user;
    }

    /**
     * user must not be null, because its fields are copied at once into the three preference keys
     * that getUser reads.
     */
    public void setUser(UserInfo user) {
        this.user = user;
        PrefsUtil.putInt("user_id", user.userId);
        PrefsUtil.putInt("account_type", user.accountType);
        PrefsUtil.putString("nickname", user.nickname);
    }

    /**
     * Ids are kept in a set, so marking the same doc twice stores it once; nothing shown clears or
     * saves the set.
     */
    public void markDisliked(String docId) {
        filter.blocked.add(docId);
    }

    public Filter getFilter() {
        return filter;
    }

    public void setCurrentDoc(String docId, String channel) {
        currentDocId = docId;
        currentChannel = channel;
    }

    public boolean isFavorite(String docId) {
        return NewsCache.isLiked(docId);
    }

    /**
     * The ids the user disliked; lists leave them out.
     */
    public static class Filter {
        /**
         * Package-private, so only code in this package, such as markDisliked, adds ids.
         */
        final HashSet blocked = new HashSet();

        public boolean isBlocked(String id) {
            return blocked.contains(id);
        }
    }
}
