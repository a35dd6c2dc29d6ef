/*
 * Adapts onEvent(eventType, data) to a four-argument form: types 11, 12 and 13 give msgType 1
 * (otherwise 0), ret is true only for type 11, and whichButton receives the raw type.
 */
package com.torbedor.iReader.ui.extension.dialog;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public abstract class ListenerDialogEvent implements IDefaultFooterListener {

    @Override
    public final void onEvent(int eventType, Object data) {
        boolean button = eventType == 11 || eventType == 12 || eventType == 13;
        onEvent(button ? 1 : 0, eventType == 11, data, eventType);
    }

    public abstract void onEvent(int msgType, Object ret, Object data, int whichButton);
}
