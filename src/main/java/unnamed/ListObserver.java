/*
 * Implemented by requests, so that a holder can replace or clear their listener.
 */
package unnamed;

/**
 * A running request that a screen or list holds; its listener is cleared when the holder goes.
 */
public interface ListObserver {
    void setDataListener(DataListener listener);
}
