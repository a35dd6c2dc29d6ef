/*
 * Routes a deep-link URI whose last path segment is "widgetreadbook" to a bookstore tab, TTS
 * player, audio player or reading page, and finishes itself at once, so it never shows a screen of
 * its own. onCreate hands the intent to handleWidgetIntent, which filters the URI, and
 * openFromWidgetUri logs a click event and then branches on the query parameters. If the runtime
 * is not initialized or WidgetUtil allows a screen ad, the same URI is forwarded to
 * WelcomeActivity instead. openBookBrowser compares against the reader's static currentInstance so
 * that a book already on screen is not reopened.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.DB.DBAdapter;
import e8.BookOpener;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.AppRuntime;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.ui.PluginInstallHelper;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.widge.widget.WidgetUtil;

import org.json.JSONObject;

import fileutil.FileExistsUtil;
import pathutil.PathUtil;

/**
 * 点击窗口组件跳转到这个 activity，然后再跳转到阅读页
 */
public class ReadAppWidgetDispatchActivity extends ActivityBase {
    private FrameLayout contentLayout;

    /**
     * Returns -1 when no reader instance exists. Every caller of openBookBrowser has already
     * rejected ids <= 0, so -1 never matches and the book always opens in that case.
     */
    private static int currentBookId() {
        Activity_BookBrowser_TXT bookBrowser_txt = Activity_BookBrowser_TXT.currentInstance;
        return null == bookBrowser_txt ? -1 : bookBrowser_txt.getCurrentBookId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // Because finish() sits in finally, the activity closes whether dispatch succeeds or
        // throws, and the closing trace call is always paired with the opening one.
        try {
            handleWidgetIntent();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
            ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onCreate", false);
        }
    }

    private void handleWidgetIntent() {
        // A null data URI, an empty path or any last segment other than "widgetreadbook" ends
        // dispatch silently; finish() still runs in onCreate.
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (TextUtils.equals(lastPathSegment, "widgetreadbook")) {
            openFromWidgetUri(this, uri);
        }
    }

    private void openFromWidgetUri(Activity activity, Uri uri) {
        String bookId = null;
        try {
            bookId = uri.getQueryParameter("bookid");
            String bookName = uri.getQueryParameter("bookname");
            String chapid = uri.getQueryParameter("chapid");
            String from = uri.getQueryParameter("from");
            String mType = uri.getQueryParameter("type");
            String isTts = uri.getQueryParameter("isTTS");
            String openMode = uri.getQueryParameter("launchType");
            String chapterIndex = uri.getQueryParameter("chapterIndex");
            String readPosition = uri.getQueryParameter("readPosition");
            String bookPath = uri.getQueryParameter("bookPath");
            // The click event is sent before any parsing or routing, so it is logged even when a
            // later step throws or the welcome screen path is taken; the launchType value is
            // reported as "button".
            JSONObject clickObj = new JSONObject();
            clickObj.put("position", "系统桌面");
            clickObj.put("content", "点击推书组件");
            clickObj.put("button", openMode);
            clickObj.put("book_id", bookId);
            clickObj.put("item_id", bookId);
            ThirdPartyTracker.onEvent("click_Item", clickObj);

            // Direct routing needs both an initialized runtime and WidgetUtil refusing a screen ad
            // for this intent; in every other case the URI goes through the welcome screen.
            if (AppRuntime.isInitialized && !WidgetUtil.isCanShowScreenAd(getIntent())) {
                int chap_index = 0;
                try {
                    // A missing or non-numeric chapterIndex is caught here and leaves chapter 0,
                    // so the reader opens at the first chapter index.
                    chap_index = Integer.parseInt(chapterIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Unlike chapterIndex, a missing or non-numeric bookid or type throws here and the
                // outer catch ends dispatch with nothing opened. Type is parsed even on the
                // bookstore path, so a URI with bookid=0 but no type opens nothing.
                int book_id = Integer.valueOf(bookId);
                int bookType = Integer.parseInt(mType);
                boolean isToRead = !TextUtils.isEmpty(chapid);

                if (book_id <= 0) { // 推书组件，跳转到书城(书架引导流程未完成则不跳转)
                    if (!GlobalFieldRely.isShowShelfGuide) {
                        PluginInstallHelper.jumpToTab(activity, "bookstore");
                    }

                } else if ("true".equals(isTts)) {

                    // The TTS player opens directly only when the book is in the local database
                    // and its file still exists; otherwise the reader is opened with a pending TTS
                    // request.
                    BookItem book_item = DBAdapter.getInstance().queryBookID(book_id, 24);
                    if (book_item != null && FILE.isExist(book_item.mFile)) {
                        String coverPath = PATH.getBookCoverPath(book_item.mFile);
                        // The cover path derived from the book file is replaced by
                        // BookCoverManager's path when it is empty or points at a missing file.
                        if (TextUtils.isEmpty(coverPath) || !FileExistsUtil.exists(coverPath)) {
                            coverPath = BookCoverManager.getBookCoverPath(0, book_id);
                        }

                        TTSSaveBean bookPlayInfo = UtilTools.createTTSBean(book_item.mBookID, book_item.mFile,
                                book_item.mReadPosition, book_item.mCurChapIndex, book_item.mCurChapName, false, coverPath);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                        bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, book_item.mReadTime);
                        TTSEntryUtils.entryTTSPlayScreen(bookPlayInfo, true, true, bundle);
                    } else {
                        // The static flag is set before openBookBrowser runs, and stays set if
                        // openBookBrowser returns early because this book is already open in the
                        // reader.
                        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                        openBookBrowser(readPosition, bookPath, chap_index, book_id);

                    }
                } else if (26 == bookType) {
                    //点击声音专辑，打开播放器。
                    Intent intent = new Intent(activity, ClubPlayerActivity.class);
                    intent.putExtra("reqType", bookType);
                    intent.putExtra("albumId", book_id);
                    intent.putExtra("isPlay", true);
                    intent.putExtra("plugin_version", 0);
                    intent.putExtra("FilePath", bookPath);
                    intent.putExtra("newActivity", true);

                    // The Intent only carries extras here: ClubPlayerActivity is not started.
                    // Instead, the extras go to BookOpener.open under the plugin path plus
                    // "/ClubPlayerFragment".
                    String plugInID = BookOpener.getPluginPath("pluginwebdiff_djbookstore");
                    BookOpener.open(activity, plugInID + "/ClubPlayerFragment", intent.getExtras());
                } else {
                    openBookBrowser(readPosition, bookPath, chap_index, book_id);
                }
            } else {
                Intent intent = getIntent();
                // The original data URI is copied into a new ACTION_VIEW intent.
                // FLAG_ACTIVITY_NEW_TASK is set because this activity finishes right after
                // starting it.
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                //配置标志位，告诉欢迎页 是否可以展示屏显广告
                in.putExtra("SCHEME_CAN_SHOW_SCREEN_AD", true);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setData(intent.getData());
                in.setClass(this, WelcomeActivity.class);
                startActivity(in);
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开某本书，并滚到某个页面
     *
     */
    private static void openBookBrowser(String readpos, String bookPath, int chapIndex, int bookID) {

        // 同一本书已经在阅读页面就不再做其他动作
        if (currentBookId() == bookID) {
            return;
        }

        Bundle bundle = new Bundle();
        // The book path is added only when PathUtil accepts it, while chapter index and read
        // position are always added; readpos may be null if the URI has no readPosition.
        if (PathUtil.isValidPath(bookPath)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
        }
        bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, chapIndex); //章节索引
        bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readpos); //阅读位置
        BookOpener.openBook(bookID, bundle);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the super call with start and end trace calls for the
        // APM agent.
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }
}
