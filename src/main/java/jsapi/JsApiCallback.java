/*
 * Host operations that JsApiBridge forwards page calls to, plus script evaluation.
 */
package jsapi;

public interface JsApiCallback {
    void closeActivity();

    void goBack();

    String getCookie();

    void reloadPage();

    void evaluateJs(String script);
}
