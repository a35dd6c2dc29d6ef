package bookcore;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import http.HttpEvent;
import http.HttpEventListener2;
import k8.BookContent;

/**
 * A book read chapter by chapter from the server: each chapter is a file in the chapter folder,
 * downloaded when it is reached. Its catalog comes from the server, is kept in the chapter list
 * file, and is handed to the layout engine before the book opens.
 */
public class BookChapterModel extends BookContent {

    private List<ChapterItem> mCatalog;
    /** The chapters (from 0) the catalog marks as to be bought. */
    private final Set<Integer> mFeeChapters = new HashSet<>();

    public BookChapterModel(BookItem bookItem) {
        super(bookItem);
    }

    /**
     * The server has said that the book has no more chapters to come.
     */
    public boolean isBookOver() {
        return mBookItem.mBookOverStatus == 1;
    }

    public boolean isBookFinished() {
        return isBookOver();
    }

    /**
     * The file chapterId (from 1) is downloaded to.
     */
    public String getChapterPath(int chapterId) {
        return PATH.getChapPathName(mBookItem.mBookID, chapterId);
    }

    /**
     * chapterIndex (from 0) has no downloaded file yet.
     */
    public boolean isChapterMissing(int chapterIndex) {
        return !FILE.isExist(getChapterPath(chapterIndex + 1));
    }

    /**
     * chapterIndex (from 0) still has to be downloaded.
     */
    public boolean needsDownload(int chapterIndex) {
        return isChapterMissing(chapterIndex);
    }

    /**
     * The chapter at spinePos (from 0) must be bought: the catalog marks it to be paid for and it
     * is not downloaded.
     */
    public boolean isFeeChapter(int spinePos) {
        return !isFeeDisabled() && getCatalog(false).size() > 0 && mFeeChapters.contains(spinePos) && isChapterMissing(spinePos);
    }

    @Override
    public boolean hasCatalog() {
        return FILE.isExist(PATH.getChapListPathName_New(mBookItem.mBookID));
    }

    /**
     * The chapters of the catalog file, each with the file it is read from; empty before the
     * catalog came.
     */
    @Override
    public List<ChapterItem> getCatalog(boolean reload) {
        if (mCatalog == null || reload) {
            List<ChapterItem> catalog = new ArrayList<>();
            mFeeChapters.clear();
            String saved = FILE.read(PATH.getChapListPathName_New(mBookItem.mBookID));
            try {
                JSONArray list = new JSONArray(saved == null ? "[]" : saved);
                for (int i = 0; i < list.length(); i++) {
                    SerialEpubChapterItem item = new SerialEpubChapterItem(i, list.getJSONObject(i).optString("name"));
                    item.mChapFiles = getChapterPath(i + 1);
                    catalog.add(item);
                    if (list.getJSONObject(i).optInt("feeType") != 0) {
                        mFeeChapters.add(i);
                    }
                }
            } catch (Exception e) {
                LOG.e(e);
            }
            mCatalog = catalog;
        }
        return mCatalog;
    }

    /**
     * The engine gets the catalog first, then opens the book from its folder; a book whose catalog
     * has not come is opened once the server has answered.
     */
    @Override
    public boolean openBook() {
        if (mCore == null) {
            return false;
        }
        if (!hasCatalog()) {
            fetchCatalog();
            return true;
        }
        mCore.clearCatalogList();
        for (ChapterItem item : getCatalog(false)) {
            mCore.addCatalogItem(item.mName, 0, item.mId, 0, false);
            mCore.addCatalogData(item.mId, 0, new String[]{getChapterPath(item.mId + 1)}, null, null);
        }
        mCore.addCatalogOver();
        return super.openBook();
    }

    /**
     * Asks the server for the catalog and keeps it in the chapter list file; the book then opens,
     * or fails to open without it.
     */
    private void fetchCatalog() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what != 0 && what != 5) {
                    return;
                }
                try {
                    JSONObject answer = what == 5 ? new JSONObject((String) data) : null;
                    if (answer != null && answer.optInt("code", -1) == 0 && answer.optJSONObject("body") != null) {
                        FILE.writePathContent(PATH.getChapListPathName_New(mBookItem.mBookID),
                                answer.getJSONObject("body").getJSONArray("list").toString());
                        mCatalog = null;
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasCatalog()) {
                            openBook();
                        } else {
                            BookChapterModel.super.openBook();
                        }
                    }
                });
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_DETAIL_CHAPTER + mBookItem.mBookID));
    }
}
