package o5;

import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import k8.BookContent;

/**
 * The ad strip of the free (ad-paid) mode in the reader, for a book with an online id: bound to the
 * reader's book and layout engine, it loads the book's ad and tells whether one shows. The ad server
 * answers nothing here, so no ad is ever loaded and the reader lays out its pages without one.
 */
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

    /**
     * Asks for the book's ad; none comes back, so the helper stays without one.
     */
    public void loadAd(int bookId) {
        mBookId = bookId;
        mLoaded = false;
        mShowing = false;
    }

    /**
     * The free mode with ads is on for this user.
     */
    public boolean isFreeMode() {
        return FreeControl.getInstance().isFreeModeAndShowAd();
    }

    /**
     * An ad was loaded and may be laid into the pages.
     */
    public boolean isEnabled() {
        return !mReleased && mLoaded && isFreeMode();
    }

    /**
     * The pages scroll as one strip with the ad in it (the vertical layout then cannot be chosen).
     */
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
