/*
 * Tracks with a few flags whether an ad may show while a book is read. bind attaches a layout core
 * and clears the released flag, and loadAd resets the loaded and showing flags. refresh and update
 * recompute showing from isEnabled and the book-start flag. release clears every flag and drops
 * the core.
 */
package o5;

import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import k8.BookContent;

public class BookshelfAdHelper {

    private LayoutCore mCore;
    private boolean mLoaded;
    private boolean mShowing;
    private boolean mAtBookStart = true;
    private boolean mReleased;

    public void bind(BookBrowserFragment fragment, BookContent book, LayoutCore core, int bookId) {
        mCore = core;
        mReleased = false;
    }

    public void setRenderConfig(RenderConfig config) {
    }

    public void loadAd(int bookId) {
        mLoaded = false;
        mShowing = false;
    }

    public boolean isFreeMode() {
        return FreeControl.getInstance().isFreeModeAndShowAd();
    }

    /**
     * All three must hold: not released, loaded, and free mode with ads on.
     */
    public boolean isEnabled() {
        return !mReleased && mLoaded && isFreeMode();
    }

    public boolean isSerial() {
        return isEnabled() && mCore != null;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setAtBookStart(boolean atStart) {
        mAtBookStart = atStart;
    }

    public void updateShelfState(boolean onShelf) {
    }

    public void refresh() {
        // Nothing shows at the start of a book even when enabled; for example, enabled with
        // mAtBookStart true gives false.
        mShowing = isEnabled() && !mAtBookStart;
    }

    public void update() {
        refresh();
    }

    public void release() {
        mReleased = true;
        mShowing = false;
        mLoaded = false;
        mCore = null;
    }
}
