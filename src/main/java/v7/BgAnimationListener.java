package v7;

/**
 * 书封动画状态变化的回调（1 开始，2 结束）
 */
public interface BgAnimationListener {
    void onAnimationStatus(int status);
}
