package com.torbedor.iReader.account.Login.ui;

/**
 * Hears the buttons of a page's header: the one on the left or the right.
 */
public interface OnUiHeaderClickListener {

    enum Position {
        left, right
    }

    void onHeaderClick(Position position);
}
