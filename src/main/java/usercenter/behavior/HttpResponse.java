/*
 * Holds the status code and body text of one response, built by UploadHttpClient.post.
 */
package usercenter.behavior;

public class HttpResponse {
    public final int responseCode;
    public final String body;

    public HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }
}
