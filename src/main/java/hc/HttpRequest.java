package hc;

import java.util.Map;

/**
 * A request whose answer reaches the listener it was made with: event 5 with the answer's text, 0
 * when it failed.
 */
public interface HttpRequest {

    /** GETs url with params added to its query. */
    void execute(String url, Map<String, String> params);

    /** POSTs params to url as a form. */
    void post(String url, Map<String, String> params);
}
