package o5;

import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import k8.BookContent;

public class BookshelfAdHelper {

    private BookBrowserFragment mFragment;
    private BookContent mBook;
    private LayoutCore mCore;
    private int mBookId;
    private RenderConfig mRenderConfig;
    private boolean mLoaded;
    private boolean mShowing;
    private boolean mAtBookStart = true;
    private boolean mOnShelf;
    private boolean mReleased;

    public void bind(BookBrowserFragment fragment, BookContent book, LayoutCore core, int bookId) {
        mFragment = fragment;
        mBook = book;
        mCore = core;
        mBookId = bookId;
        mReleased = false;
    }

    public void setRenderConfig(RenderConfig config) {
        mRenderConfig = config;
    }

    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    public void loadAd(int bookId) {
        mBookId = bookId;
        mLoaded = false;
        mShowing = false;
    }

    public boolean isFreeMode() {
        return FreeControl.getInstance().isFreeModeAndShowAd();
    }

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

    public boolean isAtBookStart() {
        return mAtBookStart;
    }

    public void updateShelfState(boolean onShelf) {
        mOnShelf = onShelf;
    }

    public boolean isOnShelf() {
        return mOnShelf;
    }

    public void refresh() {
        mShowing = isEnabled() && !mAtBookStart;
    }

    public void update() {
        refresh();
    }

    public int getBookId() {
        return mBookId;
    }

    public void release() {
        mReleased = true;
        mShowing = false;
        mLoaded = false;
        mFragment = null;
        mBook = null;
        mCore = null;
    }
}
