package share;

/**
 * Hears how a share ended; the default does nothing more.
 */
public class ShareCallback {

    public void onShareResult(boolean shared) {
    }
}
