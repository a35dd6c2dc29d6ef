package share;

/**
 * 一次进行中的分享；分享前需要登录时，登录页关闭后通知它继续
 */
public abstract class ShareBase {

    public abstract void onLoginFinish();
}
