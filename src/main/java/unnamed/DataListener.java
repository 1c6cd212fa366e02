/*
 * The one callback that execute delivers after a request's call ends.
 */
package unnamed;

/**
 * Told on the main thread when a request has finished, whether it succeeded or not.
 */
public interface DataListener {
    void onFinished(BaseRequest request);
}
