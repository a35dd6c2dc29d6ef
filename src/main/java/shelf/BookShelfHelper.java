package shelf;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import app.misc.BookShelf;

public class BookShelfHelper {

    public static void addToShelf(int bookId, boolean byUser) {
        addToShelf(bookId, String.valueOf(bookId), byUser);
    }

    // A store book lands as the online book it is: a serialized epub (type 24) in the folder where
    // the reader keeps its chapters, and the shelf shows it at once.
    public static void addToShelf(int bookId, String bookName, boolean byUser) {
        if (DBAdapter.getInstance().queryBookID(bookId) == null) {
            BookItem book = new BookItem(PATH.getSerializedEpubBookDir(bookId));
            book.mBookID = bookId;
            book.mName = bookName;
            book.mType = 24;
            book.mReadTime = System.currentTimeMillis();
            DBAdapter.getInstance().insertBook(book);
            BookShelf.getInstance().notifyShelfChanged();
        }
        BEvent.event("add_shelf", byUser ? "user" : "app");
    }
}
