package chapterad;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import i9.ChapterAdManager;

public class ChapterPageAdTask {

    private final LayoutCore mCore;
    private final int mBookId;

    public ChapterPageAdTask(LayoutCore core, int bookId) {
        mCore = core;
        mBookId = bookId;
    }

    public void insert() {
        if (mCore != null && mCore.isBookOpened() && ChapterAdManager.getInstance().shouldShowAd(String.valueOf(mBookId),
                String.valueOf(mCore.getChapIndexCur()))) {
            mCore.reloadChapterPatchItem(false);
        }
    }
}
