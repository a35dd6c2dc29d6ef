package filelist;

/**
 * 点了列表里的分组标签（弹出标签跳转面板）
 */
public interface LabelCallListener {
    void onLabelClick();
}
