/*
 * Host operations that JsApi forwards page calls to, plus script evaluation.
 */
package jsapi;

public interface JsCallback {
    void goBack();

    void evaluateJs(String js);

    void finishActivity();

    void reloadPage();

    String getJsString();
}
