package jsapi;

/**
 * What the news detail page answers to its page's JS bridge calls.
 */
public interface JsApiCallback {
    void closeActivity();

    void goBack();

    String getCookie();

    void reloadPage();

    void evaluateJs(String script);
}
