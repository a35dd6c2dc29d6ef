/*
 * Chapter model that keeps each chapter under the serialized-EPUB chapter path instead of the
 * default one. Because isChapterMissing resolves through getChapterPath, hasChapter checks the
 * file at that path.
 */
package book;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import bookcore.BookChapterModel;

public class SerializedBookContent extends BookChapterModel {

    public SerializedBookContent(BookItem bookItem) {
        super(bookItem);
    }

    @Override
    public String getChapterPath(int chapterId) {
        return PATH.getSerializedEpubChapPathName(mBookItem.mBookID, chapterId);
    }

    /**
     * chapterIndex is zero-based; index 0 checks the file for chapter id 1.
     */
    public boolean hasChapter(int chapterIndex) {
        return !isChapterMissing(chapterIndex);
    }
}
