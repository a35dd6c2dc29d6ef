/*
 * Host callbacks that JsBridge forwards page calls to, including script evaluation and argument
 * arrays.
 */
package bridge;

public interface JsListener {
    String getRawParams();

    void onDispatchDelayed(long delay);

    void evaluate(String script);

    void setArgs(String[] args);

    void onBack();

    void onClose();

    void reload();
}
