package ya;

/**
 * Hears a url (in a JSON string) a web window asks the reader to open.
 */
public interface UrlCallback {

    void onCallback(String data);
}
