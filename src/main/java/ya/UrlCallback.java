package ya;

/**
 * Callback that receives a single string result.
 */
public interface UrlCallback {

    void onCallback(String data);
}
