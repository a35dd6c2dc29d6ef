package com.torbedor.iReader.ui.view.widget;

public interface OnPullDownListener {

    void onPullDown(float percent, int max, int current, int maxMove);
}
