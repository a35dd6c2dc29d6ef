package v7;

/**
 * 书封的起始封面显示出来（1）或收起的回调
 */
public interface StartViewVisibleListener {
    void onVisibleChange(int status);
}
