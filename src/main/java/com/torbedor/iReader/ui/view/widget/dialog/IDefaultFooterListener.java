package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Result of a dialog's footer buttons: 11 the right (confirm) button, 12 the left (cancel) button,
 * 13 the middle button, 1 the dialog closed without a button (back key or a touch outside).
 */
public interface IDefaultFooterListener {
    void onEvent(int eventType, Object data);
}
