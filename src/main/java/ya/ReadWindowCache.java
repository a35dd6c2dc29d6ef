package ya;

/**
 * Callback that receives a string passed back from JavaScript.
 */
public interface ReadWindowCache {

    void onJsCallback(String data);
}
