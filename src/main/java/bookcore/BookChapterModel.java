/*
 * Chapter-based book content whose catalog is a JSON array saved in a per-book file. getCatalog
 * parses that file into chapter items with 1-based chapter file paths and records which zero-based
 * positions are fee chapters. openBook hands the catalog to the core and then lets the parent open
 * the book. If the catalog file is missing, openBook fetches it from the server, writes it, and
 * runs openBook again on the main thread. A chapter counts as missing whenever its file does not
 * exist.
 */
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

public class BookChapterModel extends BookContent {

    /**
     * Cached catalog. It is null before the first getCatalog call and after a successful fetch, so
     * the next read parses the new file.
     */
    private List<ChapterItem> mCatalog;
    /**
     * Zero-based catalog positions whose feeType is non-zero; this set is rebuilt on every parse.
     */
    private final Set<Integer> mFeeChapters = new HashSet<>();

    public BookChapterModel(BookItem bookItem) {
        super(bookItem);
    }

    public boolean isBookOver() {
        return mBookItem.mBookOverStatus == 1;
    }

    public boolean isBookFinished() {
        return isBookOver();
    }

    public String getChapterPath(int chapterId) {
        return PATH.getChapPathName(mBookItem.mBookID, chapterId);
    }

    public boolean isChapterMissing(int chapterIndex) {
        // Positions are zero-based but chapter files are 1-based; index 4 checks the file for
        // chapter 5.
        return !FILE.isExist(getChapterPath(chapterIndex + 1));
    }

    public boolean needsDownload(int chapterIndex) {
        return isChapterMissing(chapterIndex);
    }

    public boolean isFeeChapter(int spinePos) {
        // True only when fees are enabled, the catalog is not empty, the position is marked as a
        // fee chapter and its file is not downloaded yet. getCatalog runs before the set is read,
        // so the first call fills it.
        return !isFeeDisabled() && getCatalog(false).size() > 0 && mFeeChapters.contains(spinePos) && isChapterMissing(spinePos);
    }

    @Override
    public boolean hasCatalog() {
        return FILE.isExist(PATH.getChapListPathName_New(mBookItem.mBookID));
    }

    @Override
    public List<ChapterItem> getCatalog(boolean reload) {
        if (mCatalog == null || reload) {
            List<ChapterItem> catalog = new ArrayList<>();
            // Cleared before parsing, so fee marks from an older catalog do not survive a reload.
            mFeeChapters.clear();
            String saved = FILE.read(PATH.getChapListPathName_New(mBookItem.mBookID));
            try {
                // A missing file parses as an empty catalog. A parse error part-way keeps the
                // items added before it, because the list is assigned after the catch.
                JSONArray list = new JSONArray(saved == null ? "[]" : saved);
                for (int i = 0; i < list.length(); i++) {
                    SerialEpubChapterItem item = new SerialEpubChapterItem(i, list.getJSONObject(i).optString("name"));
                    // Item i points at chapter file i + 1, so item 0 uses chapter 1's path.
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

    @Override
    public boolean openBook() {
        if (mCore == null) {
            return false;
        }
        if (!hasCatalog()) {
            // Returns true at once; opening continues from the fetch callback once the catalog
            // request finishes.
            fetchCatalog();
            return true;
        }
        // The core's list is cleared first, so a repeated open does not duplicate entries. Each
        // chapter is registered with its id and its single file path, and addCatalogOver closes
        // the list before the parent opens the book.
        mCore.clearCatalogList();
        for (ChapterItem item : getCatalog(false)) {
            mCore.addCatalogItem(item.mName, 0, item.mId, 0, false);
            mCore.addCatalogData(item.mId, 0, new String[]{getChapterPath(item.mId + 1)}, null, null);
        }
        mCore.addCatalogOver();
        return super.openBook();
    }

    private void fetchCatalog() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Only events 0 and 5 go on; for event 0 nothing is parsed and only the follow-up
                // below runs.
                if (what != 0 && what != 5) {
                    return;
                }
                try {
                    JSONObject answer = what == 5 ? new JSONObject((String) data) : null;
                    // Writes body.list only when code is 0. Clearing mCatalog makes the next
                    // getCatalog parse the newly saved file.
                    if (answer != null && answer.optInt("code", -1) == 0 && answer.optJSONObject("body") != null) {
                        FILE.writePathContent(PATH.getChapListPathName_New(mBookItem.mBookID),
                                answer.getJSONObject("body").getJSONArray("list").toString());
                        mCatalog = null;
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
                // The follow-up is posted to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasCatalog()) {
                            openBook();
                        } else {
                            // With no catalog even after the fetch, this calls the parent's
                            // openBook directly, skipping this override so no new fetch starts.
                            BookChapterModel.super.openBook();
                        }
                    }
                });
            }
        });
        // The request URL is the chapter endpoint followed by the book id.
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_DETAIL_CHAPTER + mBookItem.mBookID));
    }
}
