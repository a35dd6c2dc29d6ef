package com.torbedor.iReader.account.Login.ui;

/**
 * Callback reporting which header side, left or right, was clicked.
 */
public interface OnUiHeaderClickListener {

    enum Position {
        left, right
    }

    void onHeaderClick(Position position);
}
