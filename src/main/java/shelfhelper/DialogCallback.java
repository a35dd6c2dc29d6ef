package shelfhelper;

/**
 * 书架上的引导面板收起后回调
 */
public interface DialogCallback {
    void onDialogDone();
}
