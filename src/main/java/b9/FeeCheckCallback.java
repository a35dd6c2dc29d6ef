package b9;

/**
 * Result of a chapter fee check.
 */
public interface FeeCheckCallback {

    void onSuccess();

    void onFail();
}
