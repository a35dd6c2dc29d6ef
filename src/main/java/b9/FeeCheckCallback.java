package b9;

public interface FeeCheckCallback {

    void onSuccess();

    void onFail();
}
