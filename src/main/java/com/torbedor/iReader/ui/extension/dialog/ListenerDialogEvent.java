package com.torbedor.iReader.ui.extension.dialog;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 对话框结果：msgType 1 表示点了按钮（ret 为 true 时是确认），0 表示没点按钮就关了；
 * data 是打开对话框时带的数据，whichButton 是对话框给的原始结果（11 确认、12 取消）
 */
public abstract class ListenerDialogEvent implements IDefaultFooterListener {

    @Override
    public final void onEvent(int eventType, Object data) {
        boolean button = eventType == 11 || eventType == 12 || eventType == 13;
        onEvent(button ? 1 : 0, eventType == 11, data, eventType);
    }

    public abstract void onEvent(int msgType, Object ret, Object data, int whichButton);
}
