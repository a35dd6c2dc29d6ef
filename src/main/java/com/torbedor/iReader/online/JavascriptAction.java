/*
 * Bridges a web page's JavaScript to the app: the page reads its source tag, stores keyed strings
 * through SPHelperTemp and sends JSON commands. do_command moves each command to the main thread,
 * and runCommand dispatches it by Action to reading or downloading an online book, to the listener
 * for tasks, title icons and uploads, or to the CustomWebView for page settings. Both book paths
 * first make sure the book has a shelf row.
 */
package com.torbedor.iReader.online;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

import download.ChapPackDownloadManager;
import download.PageLoader;
import shelf.BookShelfHelper;

public class JavascriptAction {
    private static final String TAG = "JavascriptAction";
    private static final String DATA_PREFIX = "js_data_";

    /**
     * Implemented by the host of the web view; runCommand calls it for TitleIcon, Upload, open and
     * browse, and skips it while it is null.
     */
    public interface OnActionListener {
        void setTitleIconVisible(AbsDownloadWebView view, int flags, int visibility);

        void sendUploadMessage(String url, int position);

        void handleJsonAction(JSONObject json);
    }

    /**
     * Bound to the main looper so commands, which arrive on the WebView's JavaScript thread, run
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AbsDownloadWebView mWebView;
    private OnActionListener mListener;
    private String mFromSource;

    /**
     * With this constructor mWebView stays null, so page commands are only logged and read() sets
     * FromWeb false.
     */
    public JavascriptAction() {
    }

    public JavascriptAction(AbsDownloadWebView webView, OnActionListener listener) {
        mWebView = webView;
        mListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void setFromSource(String fromSource) {
        mFromSource = fromSource;
    }

    @JavascriptInterface
    public String GetFromSource() {
        return mFromSource == null ? "" : mFromSource;
    }

    @JavascriptInterface
    public String GetData(String key) {
        // Keys get the js_data_ prefix, so key "mode" is stored as "js_data_mode"; a missing key
        // reads as "".
        return SPHelperTemp.getInstance().getString(DATA_PREFIX + key, "");
    }

    @JavascriptInterface
    public void SetData(String key, String value) {
        SPHelperTemp.getInstance().setString(DATA_PREFIX + key, value);
    }

    @JavascriptInterface
    public void do_command(final String command) {
        // Parsing also runs on the main thread; any exception from parsing or the command is
        // caught and logged with the raw text, and the page's call returns at once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(command);
                    // A missing Data object becomes an empty one so handlers never see null; a
                    // missing startShelef reads false.
                    runCommand(json.optString("Action"), json.optJSONObject("Data") == null ? new JSONObject() : json.optJSONObject("Data"),
                            json.optBoolean("startShelef"));
                } catch (Exception e) {
                    LOG.E(TAG, "bad command " + command, e);
                }
            }
        });
    }

    /**
     * Book actions need neither listener nor page; listener actions fall through when mListener is
     * null. So "open" with no listener ends as "unknown command" on a CustomWebView and as "no
     * page" on any other view.
     */
    private void runCommand(String action, JSONObject data, boolean startShelf) throws Exception {
        if ("OnlineRead".equals(action)) {
            read(data, startShelf);
            return;
        }
        // a book to download, and a scanned code's book: its DownloadInfo
        if ("Download".equals(action) || "QRDownload".equals(action)) {
            download(data.optJSONObject("DownloadInfo"));
            return;
        }
        // a page's task (open an app, browse a page), which its page carries out
        if (("open".equals(action) || "browse".equals(action)) && mListener != null) {
            // put adds Type to the same data object and returns it, so {"id":1} reaches the
            // listener as {"id":1,"Type":"open"}.
            mListener.handleJsonAction(data.put("Type", action));
            return;
        }
        if ("TitleIcon".equals(action) && mListener != null) {
            mListener.setTitleIconVisible(mWebView, data.optInt("flags"), data.optInt("visibility"));
            return;
        }
        if ("Upload".equals(action) && mListener != null) {
            mListener.sendUploadMessage(data.optString("url"), data.optInt("position"));
            return;
        }
        // The remaining actions configure the page itself, which only a CustomWebView supports.
        if (!(mWebView instanceof CustomWebView)) {
            LOG.I(TAG, "no page for " + action);
            return;
        }
        CustomWebView webView = (CustomWebView) mWebView;
        if ("ListenGoBack".equals(action)) {
            webView.listenGoBack(data.optString("url"), data.optString("func"));
        } else if ("CanGoBack".equals(action)) {
            webView.setIsCanGoBack(data.optBoolean("value", true));
        } else if ("LinkTarget".equals(action)) {
            webView.setLinkTarget(data.optString("target"));
        } else if ("RegistOnResume".equals(action)) {
            webView.registOnResume(data.optLong("interval"));
        } else {
            LOG.I(TAG, "unknown command " + action);
        }
    }

    // An online book (a serialized epub read chapter by chapter) on the shelf, whose row the reader
    // opens it by.
    private static BookItem onlineBook(int bookId, String name) {
        // Adds the book only when no row exists, naming it by its id when no name is given, so
        // book 123 becomes "123". The row is queried again to get the inserted one; if it is still
        // absent the caller's field access throws and do_command logs a bad command.
        if (DBAdapter.getInstance().queryBookID(bookId) == null) {
            BookShelfHelper.addToShelf(bookId, TextUtils.isEmpty(name) ? String.valueOf(bookId) : name, true);
        }
        return DBAdapter.getInstance().queryBookID(bookId);
    }

    // The app's handler opens the book (message 110).
    private void read(JSONObject data, boolean startShelf) {
        int bookId = data.optInt("BookId");
        // optInt gives 0 for a missing or non-numeric BookId, which stops here.
        if (bookId <= 0) {
            LOG.I(TAG, "no book to read");
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("BookPathName", onlineBook(bookId, data.optString("BookName")).mFile);
        extras.putInt("BookId", bookId);
        // ChapID defaults to -1 when absent; FromWeb is true only when a web view was supplied.
        extras.putInt("ChapID", data.optInt("ChapID", -1));
        extras.putBoolean("OnlineRead", true);
        extras.putBoolean("FromWeb", mWebView != null);
        extras.putBoolean("startShelef", startShelf);
        Message msg = Message.obtain(IreaderApplication.getInstance().getHandler(), 110);
        msg.setData(extras);
        msg.sendToTarget();
    }

    private static void download(JSONObject info) {
        // A null DownloadInfo counts as a missing FileId: id 0, nothing done.
        int bookId = info == null ? 0 : info.optInt("FileId");
        if (bookId <= 0) {
            LOG.I(TAG, "no book to download");
            return;
        }
        // The pack and toast use the shelf row's name, which may differ from the page's FileName.
        String name = onlineBook(bookId, FILE.getNameNoPostfix(info.optString("FileName"))).mName;
        // its chapters, as the reader downloads an online book's: from the first on, until the server refuses one
        ChapPackFeeInfo pack = new ChapPackFeeInfo();
        pack.bookId = bookId;
        pack.bookName = name;
        pack.startIndex = 1;
        ChapPackDownloadManager.getInstance().download(1, URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId), pack, null,
                (PageLoader.PageDataInfo) null);
        APP.showToast("《" + name + "》" + APP.getString(R.string.add_bookshelf_succ));
    }
}
