/*
 * Receives an auth flow's state resets and each verify id it gets.
 */
package app.auth;

public interface AuthCallback {

    void onStateReset();

    void onVerifyIdReceived(String verifyId);
}
