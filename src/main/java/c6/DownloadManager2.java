/*
 * Process-wide singleton that tracks whole-book downloads by file path and sends per-chapter
 * requests. addDownloadTask and addDownload register a Download with a BookItem, and a listener
 * keeps the shelf row in step and broadcasts progress (121) and finish (122) through
 * APP.sendMessage. Chapter download, order and token requests are POSTed through HttpTask, and
 * each reply goes to the caller's callback and to one registered for the book. A serial number
 * lets cancelChapterRequests drop replies to requests already sent. mPaused holds back starts made
 * through startDownload and addDownloadTask.
 */
package c6;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.CloudDownload;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import app.misc.BookShelf;
import http.HttpEventListener;
import http.HttpTask;
import q9.ReceiveCallback;
import q9.ReceiveResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadManager2 {

    public static final int MSG_DOWNLOAD_PROGRESS = 121;
    public static final int MSG_DOWNLOAD_FINISH = 122;

    /**
     * On cancel, bumps the request serial so replies still on their way are ignored.
     */
    public static class FeeCancelCallback implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            DownloadManager2.getInstance().cancelChapterRequests();
        }
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile DownloadManager2 sInstance;

    /**
     * Keyed by the download's filePathName. ConcurrentHashMap lets listener callbacks and callers
     * read and write without a lock.
     */
    private final Map<String, Download> mDownloads = new ConcurrentHashMap<>();
    /**
     * Keyed by the book id as a string, the form answer looks it up with.
     */
    private final Map<String, ReceiveCallback> mChapterCallbacks = new ConcurrentHashMap<>();
    private volatile boolean mPaused;
    private volatile boolean mPendingOrder;
    /**
     * Each request copies this at send time and ignores its reply if it has changed since.
     */
    private volatile int mChapterRequestSerial;

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager2.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager2();
                }
            }
        }
        return sInstance;
    }

    public Download getDownload(String filePath) {
        return filePath == null ? null : mDownloads.get(filePath);
    }

    public DOWNLOAD_INFO getDownloadInfo(String filePath) {
        Download download = getDownload(filePath);
        return download == null ? null : download.getDownloadInfo();
    }

    public boolean isDownloading(String filePath) {
        Download download = getDownload(filePath);
        return download != null && download.isRunning();
    }

    private void register(final Download download, final BookItem book) {
        final DOWNLOAD_INFO info = download.getDownloadInfo();
        // Stored before any listener call, so getDownload finds the task at once. onPause and
        // onError send the info captured here, while onRecv sends the one it is given.
        mDownloads.put(info.filePathName, download);
        download.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onRecv(DOWNLOAD_INFO downloadInfo) {
                sendProgress(downloadInfo);
            }

            @Override
            public void onPause() {
                sendProgress(info);
            }

            @Override
            public void onCancel() {
                // Cancel only forgets the task; the shelf row keeps whatever status it had.
                mDownloads.remove(info.filePathName);
            }

            @Override
            public void onError(String msg) {
                LOG.E("DownloadManager2", "download failed: " + info.filePathName + " " + msg);
                // A failed task stays in the map, so startDownload(filePath) can restart it, while
                // its shelf row is marked as an error.
                BookItem saved = DBAdapter.getInstance().queryBook(info.filePathName);
                if (saved != null) {
                    saved.mDownStatus = DOWNLOAD_INFO.STATUS_ERROR;
                    DBAdapter.getInstance().updateBook(saved);
                    BookShelf.getInstance().notifyShelfChanged();
                }
                sendProgress(info);
            }

            @Override
            public void onFinish() {
                mDownloads.remove(info.filePathName);
                // With a book, the stored row is updated if it exists, or the built item is
                // inserted. The finish message carries the path both as obj and as
                // "cloudBookPathTmp" in its Bundle.
                if (book != null) {
                    BookItem saved = DBAdapter.getInstance().queryBook(info.filePathName);
                    BookItem item = saved != null ? saved : book;
                    item.mDownStatus = DOWNLOAD_INFO.STATUS_FINISH;
                    item.mDownTotalSize = info.fileTotalSize;
                    if (saved != null) {
                        DBAdapter.getInstance().updateBook(item);
                    } else {
                        DBAdapter.getInstance().insertBook(item);
                    }
                    BookShelf.getInstance().notifyShelfChanged();
                }
                Message msg = Message.obtain();
                msg.what = MSG_DOWNLOAD_FINISH;
                msg.obj = info.filePathName;
                Bundle data = new Bundle();
                data.putString("cloudBookPathTmp", info.filePathName);
                data.putSerializable("downloadInfo", info);
                msg.setData(data);
                APP.sendMessage(msg);
            }
        });
    }

    private void sendProgress(DOWNLOAD_INFO info) {
        Message msg = Message.obtain();
        msg.what = MSG_DOWNLOAD_PROGRESS;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", info);
        msg.setData(data);
        APP.sendMessage(msg);
    }

    /**
     * The name is the file name without its extension: "Tale.epub" gives "Tale", while ".hidden"
     * (dot at 0) keeps the whole name. resourceType is copied only when it is an Integer.
     */
    private static BookItem buildBook(int bookId, String filePath, String url, HashMap<String, Object> ext) {
        BookItem book = new BookItem(filePath);
        book.mBookID = bookId;
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        book.mName = dot > 0 ? name.substring(0, dot) : name;
        book.mReadTime = System.currentTimeMillis();
        book.mDownStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        if (ext != null && ext.get("resourceType") instanceof Integer) {
            book.mResourceType = (Integer) ext.get("resourceType");
        }
        return book;
    }

    public void startDownload(int bookId, String filePath, int fileSize, String url, boolean autoOpen,
                              HashMap<String, Object> ext) {
        // Passes an empty name, so the name taken from the file name stays.
        addDownloadTask(bookId, filePath, fileSize, "", url, ext);
    }

    public void startDownload(int bookId, String filePath, int fileSize, String fileName, String url,
                              HashMap<String, Object> ext) {
        addDownloadTask(bookId, filePath, fileSize, fileName, url, ext);
    }

    public void addDownloadTask(int bookId, String filePath, int fileSize, String fileName, String url,
                                HashMap<String, Object> ext) {
        // An empty path or url returns without doing anything.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url)) {
            return;
        }
        // An existing task is reused as it is: the new url and size are ignored and it is only
        // started again.
        Download download = getDownload(filePath);
        if (download == null) {
            BookItem book = buildBook(bookId, filePath, url, ext);
            if (!TextUtils.isEmpty(fileName)) {
                book.mName = fileName;
            }
            // A shelf row is added only when none exists for this path.
            if (!isBookAdded(filePath)) {
                DBAdapter.getInstance().insertBook(book);
                BookShelf.getInstance().notifyShelfChanged();
            }
            download = new Download();
            download.init(url, filePath, fileSize, false);
            register(download, book);
        }
        // While paused, a new task is registered but not started; setPaused(false) starts it
        // later.
        if (!mPaused) {
            download.start();
        }
    }

    /**
     * Registers a download created elsewhere without starting it and without a shelf row; the row
     * is written when it finishes.
     */
    public void addDownload(CloudDownload download) {
        if (download == null || download.getDownloadInfo() == null) {
            return;
        }
        BookItem book = buildBook(download.getBook().bookId, download.getDownloadInfo().filePathName,
                download.getDownloadInfo().url, null);
        book.mName = download.getBook().name;
        register(download, book);
    }

    public void startDownload(String filePath) {
        Download download = getDownload(filePath);
        if (download != null && !mPaused) {
            download.start();
        }
    }

    public void startDownload(int bookId) {
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        if (book != null) {
            resumeDownload(book.mFile);
        }
    }

    /**
     * Same as startDownload(filePath), so it respects mPaused.
     */
    public void resumeDownload(String filePath) {
        startDownload(filePath);
    }

    /**
     * Toggles a single task and ignores mPaused.
     */
    public void handleDownload(String filePath) {
        Download download = getDownload(filePath);
        if (download == null) {
            return;
        }
        if (download.isRunning()) {
            download.pause();
        } else {
            download.start();
        }
    }

    /**
     * Applies to every tracked task, including ones kept after an error.
     */
    public void setPaused(boolean paused) {
        mPaused = paused;
        for (Download download : mDownloads.values()) {
            if (paused) {
                download.pause();
            } else {
                download.start();
            }
        }
    }

    public boolean isBookAdded(String filePath) {
        return DBAdapter.getInstance().queryBook(filePath) != null;
    }

    /**
     * A file counts as complete only when it exists and no task, running or failed, is tracked for
     * it.
     */
    public boolean isBookComplete(String filePath) {
        return new File(filePath).exists() && getDownload(filePath) == null;
    }

    /**
     * A null callback unregisters the book.
     */
    public void setCallback(String bookId, ReceiveCallback callback) {
        if (bookId == null) {
            return;
        }
        if (callback == null) {
            mChapterCallbacks.remove(bookId);
        } else {
            mChapterCallbacks.put(bookId, callback);
        }
    }

    public boolean hasPendingOrder() {
        return mPendingOrder;
    }

    public void clearPendingOrder() {
        mPendingOrder = false;
    }

    /**
     * Changing the serial makes every request in flight drop its reply. The pending-order flag is
     * cleared here because the order reply that would clear it will now be ignored.
     */
    void cancelChapterRequests() {
        mChapterRequestSerial++;
        mPendingOrder = false;
    }

    /**
     * Tells the caller's callback and then the one registered for the book, skipping the second
     * when they are the same object so it is not told twice.
     */
    private void answer(ReceiveCallback callback, int bookId, int chapterId, int code, boolean success, Object data) {
        ReceiveResult result = new ReceiveResult(bookId, chapterId, code);
        if (callback != null) {
            callback.update(result, success, data);
        }
        ReceiveCallback registered = mChapterCallbacks.get(String.valueOf(bookId));
        if (registered != null && registered != callback) {
            registered.update(result, success, data);
        }
    }

    private void request(String url, Map<String, String> params, final int bookId, final int chapterId,
                         final ResponseHandler handler) {
        // Captured when the request is sent and compared when the reply comes back.
        final int serial = mChapterRequestSerial;
        HttpTask httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (serial != mChapterRequestSerial) {
                    return;
                }
                // Event 5 carries the response text; unparsable text and event 0 both reach the
                // handler as code -1 with no object. Other events are ignored.
                switch (event) {
                    case 5:
                        try {
                            JSONObject object = new JSONObject((String) data);
                            handler.onResponse(object.optInt("code", -1), object);
                        } catch (Exception e) {
                            LOG.e(e);
                            handler.onResponse(-1, null);
                        }
                        break;
                    case 0:
                        handler.onResponse(-1, null);
                        break;
                }
            }
        });
        httpTask.post(URL.appendURLParam(url), params);
    }

    private interface ResponseHandler {
        void onResponse(int code, JSONObject object);
    }

    private static Map<String, String> chapterParams(int bookId, int chapterId) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", String.valueOf(bookId));
        params.put("cid", String.valueOf(chapterId));
        return params;
    }

    public void downloadChapter(final int bookId, final int chapterId, final ReceiveCallback callback, boolean auto) {
        request(URL.URL_CHAPTER_DOWNLOAD, chapterParams(bookId, chapterId), bookId, chapterId, new ResponseHandler() {
            @Override
            public void onResponse(final int code, JSONObject object) {
                // The chapter url is body.url; a missing object or body gives null, which is
                // treated as failure.
                String url = object == null ? null : object.optJSONObject("body") == null ? null
                        : object.optJSONObject("body").optString("url", null);
                if (code != 0 || TextUtils.isEmpty(url)) {
                    // A failed reply that carries chargingInfo is also turned into a purchase
                    // order and sent as message 90071.
                    ReadOrder order = readOrder(bookId, chapterId, object == null ? null : object.optJSONObject("body"));
                    if (order != null) {
                        // a chapter to be bought: its price and fee page go to the reader
                        APP.sendMessage(90071, order);
                    }
                    answer(callback, bookId, chapterId, code, false, object == null ? null : object.optString("msg"));
                    return;
                }
                BookItem book = DBAdapter.getInstance().queryBookID(bookId);
                // a serialized epub (type 24) keeps its chapters in its own folder
                final String path = book != null && book.mType == 24 ? PATH.getSerializedEpubChapPathName(bookId, chapterId)
                        : PATH.getChapPathName(bookId, chapterId);
                // The chapter file is fetched by its own Download and is not put in mDownloads, so
                // it sends no progress messages and setPaused does not affect it.
                Download download = new Download();
                download.init(url, path, 0, true);
                download.addDownloadListener(new Download.DownloadListener() {
                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onCancel() {
                        // Cancel reports the server's code, which was 0 here, with success false.
                        answer(callback, bookId, chapterId, code, false, null);
                    }

                    @Override
                    public void onError(String msg) {
                        answer(callback, bookId, chapterId, -1, false, msg);
                    }

                    @Override
                    public void onFinish() {
                        // On success the data passed on is the local chapter path.
                        answer(callback, bookId, chapterId, 0, true, path);
                    }
                });
                download.start();
            }
        });
    }

    /**
     * Returns null without chargingInfo. A missing price reads as 0, a missing downloadInfo gives
     * feeUnit 0, and the button array is sized to the JSON array, e.g. two buttons give two
     * FeeButtons.
     */
    private static ReadOrder readOrder(int bookId, int chapterId, JSONObject body) {
        JSONObject charging = body == null ? null : body.optJSONObject("chargingInfo");
        if (charging == null) {
            return null;
        }
        ReadOrder order = new ReadOrder();
        order.action = body.optString("action");
        order.chargingInfo = new ChargingInfo();
        order.chargingInfo.price = (float) charging.optDouble("price", 0);
        order.chargingInfo.feeType = charging.optInt("feeType");
        JSONObject download = body.optJSONObject("downloadInfo");
        order.downloadInfo = new ReadOrder.DownloadInfo();
        order.downloadInfo.bookId = bookId;
        order.downloadInfo.chapterId = chapterId;
        order.downloadInfo.feeUnit = download == null ? 0 : download.optInt("feeUnit");
        JSONObject fee = body.optJSONObject("feePreInfo");
        if (fee != null) {
            order.mFeePreInfo = new FeePreInfo();
            order.mFeePreInfo.mPrice = fee.optString("price", null);
            order.mFeePreInfo.mAmount = fee.optString("amount", null);
            JSONArray buttons = fee.optJSONArray("buttons");
            order.mFeePreInfo.mFeeButtons = new FeeButton[buttons == null ? 0 : buttons.length()];
            for (int i = 0; i < order.mFeePreInfo.mFeeButtons.length; i++) {
                JSONObject button = buttons.optJSONObject(i);
                FeeButton feeButton = order.mFeePreInfo.mFeeButtons[i] = new FeeButton();
                feeButton.mName = button.optString("name");
                feeButton.mType = button.optString("type");
                feeButton.mUrl = button.optString("url");
                feeButton.isLight = button.optBoolean("light");
            }
        }
        return order;
    }

    public void orderChapter(final int bookId, final int chapterId, final ReceiveCallback callback, boolean auto) {
        // Set before sending; cleared by any reply that reaches the handler, or by
        // cancelChapterRequests.
        mPendingOrder = true;
        Map<String, String> params = chapterParams(bookId, chapterId);
        params.put("auto", auto ? "1" : "0");
        request(URL.URL_CHAPTER_ORDER, params, bookId, chapterId, new ResponseHandler() {
            @Override
            public void onResponse(int code, JSONObject object) {
                mPendingOrder = false;
                answer(callback, bookId, chapterId, code, code == 0, object == null ? null : object.optString("msg"));
            }
        });
    }

    public void requestToken(int bookId, int chapterId, ReceiveCallback callback, boolean auto) {
        requestToken(bookId, chapterId, callback);
    }

    public void requestToken(final int bookId, final int chapterId, final ReceiveCallback callback) {
        request(URL.URL_CHAPTER_TOKEN, chapterParams(bookId, chapterId), bookId, chapterId, new ResponseHandler() {
            @Override
            public void onResponse(int code, JSONObject object) {
                // Success needs code 0 and a non-empty token, and the token is what the callback
                // receives as data.
                String token = object == null || object.optJSONObject("body") == null ? null
                        : object.optJSONObject("body").optString("token", null);
                answer(callback, bookId, chapterId, code, code == 0 && !TextUtils.isEmpty(token), token);
            }
        });
    }
}
