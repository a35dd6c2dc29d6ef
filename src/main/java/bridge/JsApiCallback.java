/*
 * Host callbacks JsApiBridge uses to run script and handle parameters, back, reload and close.
 */
package bridge;

public interface JsApiCallback {
    void evaluateScript(String script);

    String getTaskParams();

    void onBack();

    void onReload();

    void onClose();
}
