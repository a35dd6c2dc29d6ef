package j5;

/**
 * 阅读视图拉过了头（第一页之前）或尾（最后一页之后）
 */
public interface OverScrollListener {
    void onOverScrollBottom();

    void onOverScrollTop();
}
