package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * 拖动条的监听：adjust 在拖动中每一步回调，onSeek 在松手（或点了两端的按钮）后回调一次
 */
public interface ListenerSeek {

    void adjust(View view, int progress, int max);

    void onSeek(View view, int progress, int max);
}
