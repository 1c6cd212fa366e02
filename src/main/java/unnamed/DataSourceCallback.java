/*
 * Callbacks a DataSource sends to its list and readers; both methods default to doing nothing, so
 * an implementer overrides only the ones it needs.
 */
package unnamed;

/**
 * What a DataSource tells the list that shows it and the readers that walk it.
 */
public interface DataSourceCallback {
    /**
     * status 0: the server answered; afterUpdate: the list changed; errCode: a string resource
     * id, or 0.
     */
    default void onLoadFinished(int status, boolean afterUpdate, int errCode) {
    }

    default void onDataChanged(int changeType, boolean changedAll, int changedIndex) {
    }
}
