package com.torbedor.iReader.bookshelf.ui.polyeye;

import android.view.MotionEvent;

/**
 * 书架下拉二楼时问书架的：能不能往下拉、能不能往上推回、支不支持二楼，抬手事件交还给书架
 */
public interface ITouchEvent {
    boolean canPullDown();

    boolean canPushUp();

    boolean isSupportTwoLevel();

    void onUpEvent(MotionEvent event);
}
