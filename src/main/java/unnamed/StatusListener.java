/*
 * Callbacks from the list to its host for messages, loading and the empty state.
 */
package unnamed;

/**
 * The list's host: shows the list's messages and its loading and empty states.
 */
public interface StatusListener {
    void showMessage(String message);

    void setLoading(boolean loading);

    void setEmpty(boolean empty);
}
