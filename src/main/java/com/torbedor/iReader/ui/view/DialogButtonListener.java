/*
 * Callbacks for a dialog's close control and its left and right buttons, each given the clicked
 * view.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

public interface DialogButtonListener {
    void onClickClose(View v);

    void onClickLeftBtn(View v);

    void onClickRightBtn(View v);
}
