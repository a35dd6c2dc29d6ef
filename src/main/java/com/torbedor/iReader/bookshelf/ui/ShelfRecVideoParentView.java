/*
 * Frame container whose playback controls (start, stop, pause, resume and both disable setters) do
 * nothing. setOffset moves it vertically, and release and destroy both just remove all child
 * views.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class ShelfRecVideoParentView extends FrameLayout {

    public ShelfRecVideoParentView(Context context) {
        super(context);
    }

    /**
     * Sets translation rather than layout position, so the shift is relative to where layout
     * placed the view and triggers no relayout.
     */
    public void setOffset(float offset) {
        setTranslationY(offset);
    }

    public void setDisable(boolean disable) {
    }

    public void setDisableFirstAutoPlay(boolean disable) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
        removeAllViews();
    }

    public void destroy() {
        release();
    }
}
