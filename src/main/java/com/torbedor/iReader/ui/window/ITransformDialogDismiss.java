package com.torbedor.iReader.ui.window;

/**
 * 弹窗收起成挂件前
 */
public interface ITransformDialogDismiss {

    void beforeDismiss(boolean needAnim);
}
