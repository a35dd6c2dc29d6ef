package jsapi;

/**
 * What the search page answers to its page's JS bridge calls.
 */
public interface JsCallback {
    void goBack();

    void evaluateJs(String js);

    void finishActivity();

    void reloadPage();

    String getJsString();
}
