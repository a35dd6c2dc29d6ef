package login;

/**
 * Receives a login outcome with a status, plus two no-argument notices, onAlipayRequired and
 * onLoginCanceled.
 */
public interface AuthCallback {
    void onLoginResult(boolean succeeded, int status);

    void onAlipayRequired();

    void onLoginCanceled();
}
