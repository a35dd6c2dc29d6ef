package bridge;

/**
 * What the aggregate task pages (task center, common task, feedback) answer to their page's JS
 * bridge calls.
 */
public interface JsListener {
    String getRawParams();

    void onDispatchDelayed(long delay);

    void evaluate(String script);

    void setArgs(String[] args);

    void onBack();

    void onClose();

    void reload();
}
