package login;

/**
 * The answer of a sign-in through another platform's account (Alipay).
 */
public interface AuthCallback {
    /**
     * status: the server's code for the sign-in.
     */
    void onLoginResult(boolean succeeded, int status);

    /**
     * The sign-in needs the Alipay app, which is not installed.
     */
    void onAlipayRequired();

    void onLoginCanceled();
}
