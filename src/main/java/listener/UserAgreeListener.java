package listener;

/**
 * 手机号登录页要用户先同意协议时，以及点微信登录时
 */
public interface UserAgreeListener {

    void onAgreementRequired();

    void onWeChatLogin();
}
