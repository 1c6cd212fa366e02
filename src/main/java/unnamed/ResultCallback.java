package unnamed;

/**
 * Told how an outside call ended: 0 is success.
 */
public interface ResultCallback {
    void onResult(int resultCode);
}
