/*
 * Two no-argument callbacks: onAgreementRequired and onWeChatLogin.
 */
package listener;

public interface UserAgreeListener {

    void onAgreementRequired();

    void onWeChatLogin();
}
