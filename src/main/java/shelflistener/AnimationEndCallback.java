package shelflistener;

/**
 * 书架编辑栏收起等动画结束时的回调
 */
public interface AnimationEndCallback {
    void onAnimationEnd();
}
