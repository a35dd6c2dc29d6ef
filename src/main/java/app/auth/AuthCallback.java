package app.auth;

/**
 * 一键登录流程的状态：流程复位、一键登录 SDK 给出本次认证的 id
 */
public interface AuthCallback {

    void onStateReset();

    void onVerifyIdReceived(String verifyId);
}
