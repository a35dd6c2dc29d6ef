/*
 * Holds the reading state of one comic: the book id, the current chapter (paintId) and page, the
 * shelf BookItem if there is one, and a PageLoader whose single worker thread runs header loads,
 * image loads and order requests. open must run first, because it resolves the BookItem and the
 * starting position. Results return to the main thread through Handler posts, as APP messages or,
 * when the current activity is not a CartoonListener, stored in CartoonHelper. Positions are
 * "chapter,page" strings, used both as the saved read position and as the key that matches
 * bookmarks.
 */
package c5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.misc.BookShelf;
import i5.CartoonListener;

import org.json.JSONArray;
import org.json.JSONObject;

import com.vellelor.iReaderFree.R;

import z5.AutoBuySettings;

public class CartoonReader {

    /**
     * Main-looper handler used by deliver, send and the subscription callback, so their work runs
     * on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OrderCallback {
        void onSuccess();

        void onLoginRequired();

        void onFail();
    }

    /**
     * Chapter and page of the current view; after open both are at least 1.
     */
    public int paintId;
    public int pageId;
    public final PageLoader mLoader = new PageLoader();

    private final String mBookId;
    /**
     * An mID of -1 marks a placeholder item that is not on the shelf; isOnlineBook and
     * saveProgress test for it.
     */
    private BookItem mBookItem;
    private String mBookPath;
    private long mReadStartTime;
    /**
     * Volatile because setLookAhead writes it on the caller's thread while loadHead reads and
     * clears it on the loader thread; 0 means no look-ahead is pending.
     */
    private volatile int mLookAhead;

    public CartoonReader(String bookId, int paintId, int pageId) {
        mBookId = bookId;
        this.paintId = paintId;
        this.pageId = pageId;
    }

    public void open() {
        // A non-numeric book id parses to 0 and skips the database lookup entirely.
        int id = parseId(mBookId);
        mBookItem = id > 0 ? DBAdapter.getInstance().queryBookID(id) : null;
        // With no shelf row, a placeholder is built with mID -1, so the book counts as online and
        // progress is never written to the database.
        if (mBookItem == null) {
            mBookItem = new BookItem(PATH.getBookDir() + mBookId);
            mBookItem.mID = -1;
            mBookItem.mBookID = id;
            mBookItem.mName = "";
            mBookItem.mResourceType = CartoonTool.RESOURCE_TYPE_CARTOON;
        } else if (paintId < 1) {
            int[] position = parsePosition(mBookItem.mReadPosition);
            paintId = position[0];
            pageId = position[1];
        }
        // Clamps to 1, so an unparsable saved position ({0,0}) opens at chapter 1, page 1.
        if (paintId < 1) {
            paintId = 1;
        }
        if (pageId < 1) {
            pageId = 1;
        }
        // Fixed at open; setPosition does not update it, so it keeps the starting place.
        mBookPath = paintId + "," + pageId;
        mReadStartTime = System.currentTimeMillis();
    }

    /**
     * Restarts the session clock and recreates the executor if release shut it down.
     */
    public void reopen() {
        mReadStartTime = System.currentTimeMillis();
        mLoader.start();
    }

    /**
     * shutdownNow interrupts a running task and drops queued ones; a later start, execute or
     * loadPage builds a new executor.
     */
    public void release() {
        mLoader.stop();
    }

    public void onResume() {
        mLoader.start();
    }

    public String getBookId() {
        return mBookId;
    }

    public BookItem getBookItem() {
        return mBookItem;
    }

    public String getBookPath() {
        return mBookPath;
    }

    public String getBookSource() {
        return isOnlineBook() ? "online" : "local";
    }

    public int getPaintId() {
        return paintId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPosition(int paintId, int pageId) {
        // a paid chapter the reader comes to shows the sale held for it
        ChapterInfo held = AutoBuySettings.getInstance().getChapterInfo();
        // Message 600 is sent only when moving into a different chapter that matches the held
        // chapter info; paging inside that chapter does not send it again.
        if (paintId != this.paintId && held != null && held.paintId == paintId) {
            send(600, null);
        }
        this.paintId = paintId;
        this.pageId = pageId;
    }

    // the chapter that the pager asks for ahead of the reader
    public void setLookAhead(int paintId) {
        mLookAhead = paintId;
    }

    /**
     * Missing or bad parts come back as 0; see parsePosition.
     */
    public int getPaintIdFromPath(String path) {
        return parsePosition(path)[0];
    }

    public int getPageIdFromPath(String path) {
        return parsePosition(path)[1];
    }

    public String getReadPosition() {
        return paintId + "," + pageId;
    }

    public long getReadStartTime() {
        return mReadStartTime;
    }

    public boolean isBookOver() {
        return mBookItem != null && mBookItem.mBookOverStatus == 1;
    }

    public boolean isOnlineBook() {
        // A null item also counts as online.
        return mBookItem == null || mBookItem.mID < 0;
    }

    public boolean isUpdateSubscribed() {
        // Stays false for a book until a toggle has succeeded and stored the server's answer.
        return SPHelper.getInstance().getBoolean("cartoon_update_subscribe_" + mBookId, false);
    }

    // Asks the server to turn the comic's update reminder the other way and keeps the state it answers.
    public void toggleUpdateSubscription() {
        // set asks for the opposite of the stored state: 1 when not subscribed, 0 when subscribed.
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + mBookId + "&set=" + (isUpdateSubscribed() ? 0 : 1);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object data, Object... args) {
                JSONObject body = null;
                try {
                    // Only event 5 has its data parsed; any other event leaves body null and shows
                    // the failure toast.
                    JSONObject answer = what == 5 ? new JSONObject(String.valueOf(data)) : null;
                    // A missing code reads as -1 and, like any non-zero code, counts as failure.
                    body = answer != null && answer.optInt("code", -1) == 0 ? answer.optJSONObject("body") : null;
                } catch (Exception e) {
                    LOG.e(e);
                }
                final JSONObject state = body;
                // The preference write and the toast are posted so they run on the main thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == null) {
                            APP.showToast(R.string.toast_update_notify_failed);
                            return;
                        }
                        // The stored flag is the state the server answered with, which may differ
                        // from the one requested.
                        SPHelper.getInstance().setBoolean("cartoon_update_subscribe_" + mBookId, state.optBoolean("state"));
                        APP.showToast(state.optBoolean("state") ? R.string.toast_update_notify_on : R.string.toast_update_notify_off);
                    }
                });
            }
        }, null);
    }

    public void saveProgress() {
        // A placeholder still gets its position in memory; only a row with mID >= 0 is written to
        // the database.
        if (mBookItem == null) {
            return;
        }
        mBookItem.mReadPosition = getReadPosition();
        mBookItem.mReadTime = System.currentTimeMillis();
        // The chapter index stored is the chapter id itself.
        mBookItem.mCurChapIndex = paintId;
        if (mBookItem.mID >= 0) {
            DBAdapter.getInstance().updateBook(mBookItem);
            // the shelf shows the place just saved
            BookShelf.getInstance().notifyShelfChanged();
        }
    }

    public void addToShelf() {
        // Only a book not yet on the shelf is inserted. It is then read back by numeric id; if
        // both steps succeed, the reader swaps to that row and saves the current place into it,
        // otherwise it stays on the placeholder.
        if (mBookItem != null && mBookItem.mID < 0) {
            long rowId = BookOfflineHelper.insert(mBookId, 0, CartoonTool.RESOURCE_TYPE_CARTOON, mBookItem.mName, 0, false, null);
            BookItem item = DBAdapter.getInstance().queryBookID(parseId(mBookId));
            if (rowId >= 0 && item != null) {
                mBookItem = item;
                saveProgress();
            }
        }
    }

    /**
     * Matches the exact "chapter,page" string, so bookmarks are per page, and the first matching
     * mark is returned.
     */
    private BookMark findBookmark() {
        if (mBookItem == null || mBookItem.mID < 0) {
            return null;
        }
        String position = getReadPosition();
        for (BookMark mark : DBAdapter.getInstance().queryBookMarksA(mBookItem.mID)) {
            if (position.equals(mark.mPositon)) {
                return mark;
            }
        }
        return null;
    }

    public boolean hasBookmark() {
        return findBookmark() != null;
    }

    /**
     * Placeholder books cannot hold bookmarks. Nothing here looks for an existing mark, and
     * removeBookmark deletes only the first one that matches.
     */
    public boolean addBookmark(String chapterName) {
        if (mBookItem == null || mBookItem.mID < 0) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mBookID = mBookItem.mID;
        mark.mPositon = getReadPosition();
        mark.mSummary = chapterName;
        mark.mDate = System.currentTimeMillis();
        // An insert id of 0 or more counts as success.
        return DBAdapter.getInstance().insertBookMark(mark) >= 0;
    }

    public boolean removeBookmark() {
        BookMark mark = findBookmark();
        if (mark == null) {
            return false;
        }
        DBAdapter.getInstance().deleteBookMark(mark.mID);
        return true;
    }

    public void loadPaint(final String paintPath, final int paintId, int pageId, final int type) {
        // A chapter id below 1 sends message 910020 and loads nothing.
        if (paintId < 1) {
            APP.sendMessage(910020, null);
            return;
        }
        // the fee page keeps a chapter held by a load of this type (WebFragment.onResume)
        AutoBuySettings.getInstance().setFromType(type);
        // Queued on the single worker, so header loads run one at a time, in order with page loads
        // and order requests.
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                loadHead(paintPath, paintId);
            }
        });
    }

    private void loadHead(String paintPath, int paintId) {
        CartoonHeader.HeaderInfo header = new CartoonHeader.HeaderInfo(mBookId, paintId);
        // the toast past the last chapter and a paid chapter's sale are for the reader's own ask, not the look-ahead's
        boolean asked = paintId != mLookAhead;
        if (!asked) {
            mLookAhead = 0;
        }
        try {
            JSONObject body;
            // A head.json already in the chapter folder is used instead of the network.
            File local = new File(paintPath, "head.json");
            if (local.isFile()) {
                body = new JSONObject(new String(readFile(local), "UTF-8"));
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("bid", mBookId);
                params.put("cid", String.valueOf(paintId));
                JSONObject json = CartoonHttp.get("/cartoon/chapter", params);
                int code = json.optInt("code", -1);
                // Code 404 sends 910019 with the asked flag; any other non-zero code sends 910018
                // with a null head.
                if (code == 404) {
                    send(910019, asked);
                    return;
                }
                if (code != 0) {
                    send(910018, new CartoonHeadResult(null, header, 0));
                    return;
                }
                body = json.getJSONObject("body");
            }
            CartoonPaintHead head = CartoonHeader.parse(mBookId, paintId, body);
            // An item without a name takes the book name from the first header loaded.
            if (mBookItem != null && (mBookItem.mName == null || mBookItem.mName.isEmpty())) {
                mBookItem.mName = head.mBookName;
            }
            // For a paid chapter the chapter info is stored in AutoBuySettings before the result
            // is delivered and before 600 is sent.
            if (head.mFeeType != 0) {
                AutoBuySettings.getInstance().setChapterInfo(toChapterInfo(head, body.optJSONObject("pay")));
            }
            deliver(910017, new CartoonHeadResult(head, header, head.mFeeType));
            // Message 600 follows only the reader's own request, never a look-ahead load.
            if (head.mFeeType != 0 && asked) {
                send(600, null);
            }
        } catch (Exception e) {
            LOG.e(e);
            send(910018, new CartoonHeadResult(null, header, 0));
        }
    }

    /**
     * When the current activity is a CartoonListener the message goes straight to it. Otherwise
     * headers are stored with setHeadResult and successful page results (910015) with
     * addDownloadResult, and anything else is dropped.
     */
    private static void deliver(final int what, final Object result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (APP.getCurrActivity() instanceof CartoonListener) {
                    APP.sendMessage(what, result);
                } else if (result instanceof CartoonHeadResult) {
                    CartoonHelper.setHeadResult((CartoonHeadResult) result);
                } else if (result instanceof CartoonDownloadResult && what == 910015) {
                    CartoonHelper.addDownloadResult((CartoonDownloadResult) result);
                }
            }
        });
    }

    /**
     * Unlike deliver, this always sends the message, whatever activity is showing.
     */
    private static void send(final int what, final Object obj) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                APP.sendMessage(what, obj);
            }
        });
    }

    /**
     * With no pay object, payInfo.actions stays null; with one, it is a list that skips null
     * entries and may be empty.
     */
    private ChapterInfo toChapterInfo(CartoonPaintHead head, JSONObject pay) {
        ChapterInfo info = new ChapterInfo();
        info.bookId = parseId(mBookId);
        info.paintId = head.mChapID;
        info.readType = head.mReadType;
        info.chapterName = head.mChapName;
        info.feeType = head.mFeeType;
        info.payInfo = new ChapterInfo.PayInfo();
        if (pay != null) {
            info.payInfo.freeForGuest = pay.optBoolean("free_for_guest");
            JSONArray actions = pay.optJSONArray("actions");
            List<ChapterInfo.PayInfo.PayAction> list = new ArrayList<>();
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                if (action != null) {
                    ChapterInfo.PayInfo.PayAction payAction = new ChapterInfo.PayInfo.PayAction();
                    payAction.type = action.optString("type");
                    payAction.url = action.optString("url");
                    list.add(payAction);
                }
            }
            info.payInfo.actions = list;
        }
        return info;
    }

    public void loadPage(final CartoonPaintHead.PageInfo page, int type) {
        // Null pages, fee pages and mark pages have no image to fetch.
        if (page == null || page.paintHead == null || page.feePage || page.isMark()) {
            return;
        }
        // Submitted through loadPage so the Future is kept and reset can cancel it while it is
        // still queued.
        mLoader.loadPage(page, new Runnable() {
            @Override
            public void run() {
                int paint = page.paintHead.mChapID;
                Bitmap bitmap = null;
                try {
                    // Cached image path: the chapter folder plus the page index, e.g. page 3 reads
                    // "3.img".
                    File file = new File(PATH.getPaintPath(mBookId, String.valueOf(paint)), page.pageIndex + ".img");
                    byte[] data;
                    if (file.isFile()) {
                        data = readFile(file);
                    } else if (mLoader.isNetworkAllowed()) {
                        data = CartoonHttp.bytes(page.url);
                    } else {
                        data = null;
                    }
                    if (data != null) {
                        // decodeByteArray gives null for bytes that are not an image, which is
                        // also reported as 910016.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
                // Set even when null, so onPageDownloaded will try this page again.
                page.bitmap = bitmap;
                deliver(bitmap != null ? 910015 : 910016, new CartoonDownloadResult(mBookId, paint, page.pageIndex, bitmap));
            }
        });
    }

    /**
     * Fetches the page at pageId in the same head when it has no bitmap yet; heads of other books
     * are ignored.
     */
    public void onPageDownloaded(CartoonPaintHead head, String cartoonId, int paintId, int pageId) {
        if (head != null && mBookId.equals(cartoonId)) {
            CartoonPaintHead.PageInfo next = head.getPage(pageId);
            if (next != null && next.bitmap == null) {
                loadPage(next, 11);
            }
        }
    }

    /**
     * The order URL is fetched as bytes and read as JSON: code 0 calls onSuccess, 401 calls
     * onLoginRequired, and every other code or failure (-1) calls onFail.
     */
    public void orderByApi(final String url, final OrderCallback callback) {
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    JSONObject json = new JSONObject(new String(CartoonHttp.bytes(url), "UTF-8"));
                    code = json.optInt("code", -1);
                } catch (Exception e) {
                    code = -1;
                }
                final int result = code;
                // The reply goes to the current activity's handler instead of MAIN.
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The request is made even with a null callback; only the reply is
                        // skipped.
                        if (callback == null) {
                            return;
                        }
                        if (result == 0) {
                            callback.onSuccess();
                        } else if (result == 401) {
                            callback.onLoginRequired();
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the whole file into memory in 8 KB chunks.
     */
    private static byte[] readFile(File file) throws java.io.IOException {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Null or non-numeric ids give 0.
     */
    static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "12,5" gives {12,5} and "12" gives {12,0}. "x,5" and "12,x" both give {0,0}, because any
     * parse error resets the chapter to 0. An empty string also gives {0,0}.
     */
    static int[] parsePosition(String position) {
        int[] result = {0, 0};
        if (position == null) {
            return result;
        }
        String[] parts = position.split(",");
        try {
            result[0] = Integer.parseInt(parts[0].trim());
            if (parts.length > 1) {
                result[1] = Integer.parseInt(parts[1].trim());
            }
        } catch (NumberFormatException e) {
            result[0] = 0;
        }
        return result;
    }

    /**
     * Owns one single-thread executor that start creates on demand, plus the Futures of page
     * loads. reset cancels queued page loads without interrupting the one running, while stop
     * shuts the executor down. Every method is synchronized on the loader, so the executor and the
     * list change together.
     */
    public static class PageLoader {

        private ExecutorService mExecutor;
        private final List<Future<?>> mPending = new ArrayList<>();
        private boolean mMobileDataAllowed = true;

        public synchronized void start() {
            if (mExecutor == null || mExecutor.isShutdown()) {
                // A shut-down executor rejects new tasks, so a fresh one replaces it.
                mExecutor = Executors.newSingleThreadExecutor();
            }
        }

        public synchronized void stop() {
            if (mExecutor != null) {
                mExecutor.shutdownNow();
            }
            mPending.clear();
        }

        public synchronized void reset() {
            for (Future<?> future : mPending) {
                // cancel(false) keeps queued page loads from running and lets a running one
                // finish. Header loads and orders go through execute and are not tracked here.
                future.cancel(false);
            }
            mPending.clear();
        }

        public synchronized void setMobileDataAllowed(boolean allowed) {
            mMobileDataAllowed = allowed;
        }

        synchronized boolean isNetworkAllowed() {
            // The network is allowed when mobile data is allowed, or when Device.getNetType()
            // returns 3.
            return mMobileDataAllowed || com.torbedor.iReader.app.Device.getNetType() == 3;
        }

        synchronized void execute(Runnable runnable) {
            // Calling start first lets work be queued even after stop.
            start();
            mExecutor.execute(runnable);
        }

        synchronized void loadPage(CartoonPaintHead.PageInfo page, Runnable runnable) {
            start();
            mPending.add(mExecutor.submit(runnable));
        }
    }
}
