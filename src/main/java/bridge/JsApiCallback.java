package bridge;

/**
 * What the news page answers to its page's JS bridge calls.
 */
public interface JsApiCallback {
    void evaluateScript(String script);

    String getTaskParams();

    void onBack();

    void onReload();

    void onClose();
}
