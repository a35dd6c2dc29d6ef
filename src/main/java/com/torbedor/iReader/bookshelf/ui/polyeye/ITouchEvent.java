/*
 * Touch hooks: pull-down and push-up permission, two-level support, and an up-event handler.
 */
package com.torbedor.iReader.bookshelf.ui.polyeye;

import android.view.MotionEvent;

public interface ITouchEvent {
    boolean canPullDown();

    boolean canPushUp();

    boolean isSupportTwoLevel();

    void onUpEvent(MotionEvent event);
}
