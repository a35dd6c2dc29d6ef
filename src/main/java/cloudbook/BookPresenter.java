package cloudbook;

import com.torbedor.iReader.app.PATH;

/**
 * A book of the user's cloud shelf. status is 4 once the book's file is here, 1 while it
 * downloads.
 */
public class BookPresenter {
    public String bookId;
    public String bookName;
    public String author;
    /** The book's type, which the cover is drawn for. */
    public int cover;
    public int status;

    /** Where the book's file is kept on this device. */
    public String getFilePath() {
        return PATH.getBookDir() + bookName + ".epub";
    }
}
