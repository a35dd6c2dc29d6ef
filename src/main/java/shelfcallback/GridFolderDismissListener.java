package shelfcallback;

/**
 * 拖出文件夹造成的解散结束时通知
 */
public interface GridFolderDismissListener {
    void onDismiss(int type);
}
