/*
 * Declares two ways to send a request with a string parameter map: execute and post.
 */
package hc;

import java.util.Map;

public interface HttpRequest {

    void execute(String url, Map<String, String> params);

    void post(String url, Map<String, String> params);
}
