/*
 * Receives the result of a DRM token request for one chapter of the book shown by a
 * BookBrowserFragment, and turns it into fragment state changes and handler messages. On success
 * it either loads the chapter directly or marks chapter loading and sends message 410. On a
 * DrmResultInfo failure there are two paths: code 20708 goes to the fragment, which then posts a
 * ReloadRunnable; any other code shows the error, sends message 405 and may report the failure.
 * Every other outcome sends message 920035. Each message carries chapterId in arg1 so the handler
 * knows which chapter it concerns.
 */
package com.torbedor.iReader.read.ui;

import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;

import q9.ReceiveCallback;
import q9.ReceiveResult;

import sc.ReportSender;

import bookreport.BookFileChecker;
import tc.BookReporter;

public class DrmCallback implements ReceiveCallback {
    public final BookBrowserFragment fragment;
    public final int         chapterId;
    public final int pageIndex;


    public DrmCallback(BookBrowserFragment fragment, int chapterId,int pageIndex) {
        this.fragment = fragment;
        this.chapterId = chapterId;
        this.pageIndex  = pageIndex;
    }

    @Override
    public void update(ReceiveResult receiveResult, boolean isTokenGet, Object obj) {
        // The progress dialog is hidden first so it goes away on every branch, including the early
        // returns.
        fragment.hideProgressDialog();
        if (isTokenGet) {
            try {
                // For a special book the pending chapter is recorded before loading. If the page
                // is already loaded, the chapter is loaded with true, the current tag is set,
                // message 920037 is sent with chapterId, and the method returns. Otherwise the
                // chapter is loaded with false.
                if (BookBrowserFragment.isSpecialBook(fragment)) {
                    BookBrowserFragment.accessSetPendingChapter(fragment, chapterId);
                    if (BookBrowserFragment.isPageLoadedFlag(fragment)) {
                        BookBrowserFragment.setCurrentTag(fragment,"onJNIEventDRMTokenInner,chapterId="+chapterId);
                        BookBrowserFragment.callLoadChapter(fragment, fragment.getBookId(), chapterId, true);
                        Message m1 = new Message();
                        m1.what = 920037;
                        m1.arg1 = chapterId;
                        fragment.getHandler().sendMessage(m1);
                        return;
                    } else {
                        BookBrowserFragment.callLoadChapter(fragment, fragment.getBookId(), chapterId, false);
                    }
                } else {
                    // Books that are not special only mark chapter loading and leave the rest to
                    // the handler through message 410.
                    BookBrowserFragment.setChapterLoading(fragment, true);
                    fragment.getHandler().sendEmptyMessage(410);
                }
            } catch (Exception e) {
                // Any exception thrown on the success path is logged and becomes the same 405
                // message the error branch sends, so the handler sees a failure for this chapter.
                LOG.e(e);
                Message m = new Message();
                m.what = 405;
                m.arg1 = chapterId;
                fragment.getHandler().sendMessage(m);
            }
        } else if (obj instanceof DrmResultInfo) {
            DrmResultInfo authResult = (DrmResultInfo) obj;
            int errorCode = authResult.code;
            // Only code 20708 is handed to the fragment's DRM handler. The ReloadRunnable is
            // posted only when both twsManager and the handler are non-null.
            if (20708 == errorCode) {
                BookBrowserFragment.accessOnDrmResult(fragment, authResult);

                if(fragment.twsManager != null && fragment.getHandler() != null){
                    fragment.getHandler().post(new ReloadRunnable(this));
                }

            } else {
                BookBrowserFragment.showDrmError(fragment,errorCode, authResult.msg);
                Message m = new Message();
                m.what = 405;
                m.arg1 = chapterId;
                fragment.getHandler().sendMessage(m);
                // After the 405 message is sent, reporting is skipped while ads are loading or
                // when BookFileChecker rejects bookPath.
                if(BookBrowserFragment.isAdLoadingOf(fragment)){
                    return;
                }
                if(!BookFileChecker.isValid(fragment.bookPath)){
                    return;
                }
                // Codes -9527, 20706, 20707 and 20704 are never reported. For example, code 20705
                // with the page already loaded gets isOpenBook "0" and goes to BookReporter.
                // Before the page loads it gets "1" and goes to ReportSender under OPEN_BOOK.
                if (authResult.code != -9527 && authResult.code != 20706 && authResult.code != 20707 && authResult.code != 20704) {
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", fragment.getBookIdString());
                    // serialized_epub_mark and chapter_id are added only for special books.
                    if(BookBrowserFragment.isSpecialBook(fragment)){
                        params.put("serialized_epub_mark",String.valueOf(1));
                        params.put("chapter_id",String.valueOf(chapterId));
                    }
                    params.put("bookPath", fragment.bookPath);
                    params.put("scene_reason_code", String.valueOf(authResult.code));
                    params.put("error_msg", authResult.msg);
                    params.put("scene_reason", String.valueOf(2));
                    params.put("isOpenBook", BookBrowserFragment.isPageLoadedFlag(fragment) ? "0" : "1");
                    if (BookBrowserFragment.isPageLoadedFlag(fragment)) {
                        //打开书以后的请求在这里上报
                        BookReporter.getInstance().report(params);
                    } else {
                        //打开书接口失败在此上报
                        ReportSender.send(ReportField.OPEN_BOOK, params);
                    }
                }
            }

        } else {
            // The result is neither a token nor a DrmResultInfo, which includes a null obj, so
            // message 920035 is sent with chapterId.
            Message m = new Message();
            m.what = 920035;
            m.arg1 = chapterId;
            fragment.getHandler().sendMessage(m);
        }
    }
}
