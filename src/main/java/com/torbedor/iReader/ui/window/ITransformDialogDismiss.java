package com.torbedor.iReader.ui.window;

public interface ITransformDialogDismiss {

    void beforeDismiss(boolean needAnim);
}
