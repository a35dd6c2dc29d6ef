package ya;

/**
 * Hears what the page of a web window over the reader hands to the app through its JS bridge (a
 * JSON string).
 */
public interface ReadWindowCache {

    void onJsCallback(String data);
}
