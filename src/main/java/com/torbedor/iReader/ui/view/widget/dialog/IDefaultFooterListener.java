/*
 * Receives result codes from AlertDialogController, which always passes null as data.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

public interface IDefaultFooterListener {
    void onEvent(int eventType, Object data);
}
