package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * 底部对话框里关闭、左按钮、右按钮的点击
 */
public interface DialogButtonListener {
    void onClickClose(View v);

    void onClickLeftBtn(View v);

    void onClickRightBtn(View v);
}
