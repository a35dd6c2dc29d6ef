/*
 * Hosts the reading screen. onCreate hands a copy of the launch extras to a BookBrowserFragment in
 * the cover fragment manager. Keys, the back key and handler messages go to the top fragment there
 * first. Statics track book opening and the live instance. Window flags handle fullscreen and
 * keep-screen-on, and a delayed runnable drops keep-screen-on after mScreenTimeOut ms unless
 * mForceScreenOn is set.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class Activity_BookBrowser_TXT extends ActivityBase {

    /**
     * Several constants are aliases of one string, e.g. KEY_CHAP_INDEX equals KEY_CHAPTER_INDEX,
     * so either reads the same extra.
     */
    public static final String KEY_BOOK_PATH = "FilePath";
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_CHAPTER_INDEX = "ChapIndex";
    public static final String KEY_CHAP_INDEX = KEY_CHAPTER_INDEX;
    public static final String KEY_READ_POSITION = "ReadPosition";
    public static final String KEY_SKIP_CHAPTER_JUMP = "SkipChapterJump";
    public static final String KEY_HIDE_ON_SHELF = "HideOnShelf";
    public static final String KEY_PREVIEW_MODE = "PreviewMode";
    public static final String KEY_BOOK_DETAIL = "BookDetail";
    public static final String KEY_AUTHOR_NAME = "AuthorName";
    public static final String KEY_SHOW_GUIDE = "ShowGuide";
    public static final String KEY_ONLINE_BOOK = "OnlineBook";

    public static final String KEY_OPEN_FLAG = "OpenFlag";
    public static final String KEY_OPEN_MODE = "OpenMode";
    public static final String KEY_OPEN_TYPE = "OpenType";
    public static final String KEY_OPEN_POSITION = "OpenPosition";
    public static final String KEY_OPEN_OFFSET = "OpenOffset";
    public static final String KEY_OPEN_SOURCE = "OpenSource";
    public static final String KEY_OPEN_EXTRA = "OpenExtra";
    public static final String KEY_CLOUD_JSON = "CloudJson";

    /**
     * The EXTRA_ names repeat the KEY_ open values. Only EXTRA_OPEN_URL has a string of its own.
     */
    public static final String EXTRA_OPEN_FLAG = KEY_OPEN_FLAG;
    public static final String EXTRA_OPEN_MODE = KEY_OPEN_MODE;
    public static final String EXTRA_OPEN_TYPE = KEY_OPEN_TYPE;
    public static final String EXTRA_OPEN_POSITION = KEY_OPEN_POSITION;
    public static final String EXTRA_OPEN_SOURCE = KEY_OPEN_SOURCE;
    public static final String EXTRA_OPEN_PARAMS = KEY_OPEN_EXTRA;
    public static final String EXTRA_OPEN_URL = "OpenUrl";

    public static final String KEY_TWS_BOOK_ID = "TwsBookId";
    public static final String KEY_TWS_CHAPTER_ID = "TwsChapterId";
    public static final String KEY_TWS_PLAY_SOURCE = "TwsPlaySource";
    public static final String KEY_TWS_BOOK_TYPE = "TwsBookType";
    public static final String KEY_TWS_FROM_PLAYER = "TwsFromPlayer";

    /**
     * onBookOpened clears sOpeningBook and sOpenFromAd together.
     */
    public static boolean sOpeningBook;
    public static boolean sOpenFromAd;
    public static boolean sCanJumpChapter;
    /**
     * Set in onCreate. onDestroy clears it only if it still points to this instance, so a newer
     * reader started by openBook is not cleared when the old one is destroyed.
     */
    public static Activity_BookBrowser_TXT currentInstance;

    private Message mDispatching;
    public boolean mForceScreenOn;
    /**
     * Milliseconds before restScreenOn's delayed runnable drops keep-screen-on. The default 60000
     * is one minute.
     */
    public int mScreenTimeOut = 60000;
    public final Runnable mOffScreenRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the flag when the runnable fires, so forcing the screen on after the post
            // still keeps it on.
            if (!mForceScreenOn) {
                offScreenOn();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        // The fragment gets its own copy of the extras, or an empty Bundle when the launch had
        // none.
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        getCoverFragmentManager().startFragment(new BookBrowserFragment(), arguments);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending timeout so it cannot touch the window after destroy.
        mHandler.removeCallbacks(mOffScreenRunnable);
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHandleMessage(Message msg) {
        Fragment fragment = getCoverFragmentManager().getTopFragment();
        // a message the reader does not handle comes back up here (its page hands it to this
        // activity) and ends, instead of going down to the page again
        if (fragment instanceof Handler.Callback && msg != mDispatching) {
            mDispatching = msg;
            try {
                ((Handler.Callback) fragment).handleMessage(msg);
            } finally {
                // Reset in finally so a throwing handler cannot leave later messages blocked.
                mDispatching = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCoverFragmentManager().getTopFragment();
        // && binds tighter than ||. The activity handles the key only when there is no top
        // fragment or the fragment returns false.
        return fragment != null && fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCoverFragmentManager().getTopFragment();
        return fragment != null && fragment.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The page on top, a web page over the book or the book itself, takes the back key.
        if (!getCoverFragmentManager().onBackPress()) {
            super.onBackPressed();
        }
    }

    public void onBookOpened() {
        sOpeningBook = false;
        sOpenFromAd = false;
    }

    public int getCurrentBookId() {
        // Finds the book by its launch path. The result is 0 when there is no path or no stored
        // record.
        String path = getIntent().getStringExtra(KEY_BOOK_PATH);
        BookItem item = path == null ? null : DBAdapter.getInstance().queryBook(path);
        return item == null ? 0 : item.mBookID;
    }

    /**
     * Starts a new reader for the other book, then finishes this one. The id is passed as a
     * string.
     */
    public void openBook(int bookId, String path) {
        Intent intent = new Intent(this, Activity_BookBrowser_TXT.class);
        intent.putExtra(KEY_BOOK_PATH, path);
        intent.putExtra(KEY_BOOK_ID, String.valueOf(bookId));
        startActivity(intent);
        finish();
    }

    public void closeReader() {
        finish();
    }

    public boolean isInMultiWindow() {
        // isInMultiWindowMode exists from API 24. The version check runs first, so the call never
        // happens on older systems.
        return Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode();
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void offScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each call turns keep-screen-on back on and restarts the timeout. With the default, calls at
     * 0s and 40s drop the flag at 100s. When forced, no timer is posted and the flag stays on.
     */
    public void restScreenOn() {
        setScreenOn();
        mHandler.removeCallbacks(mOffScreenRunnable);
        if (!mForceScreenOn) {
            mHandler.postDelayed(mOffScreenRunnable, mScreenTimeOut);
        }
    }
}
