package cloudbook;

import com.torbedor.iReader.app.PATH;

public class BookPresenter {
    public String bookId;
    public String bookName;
    public String author;
    public int cover;
    public int status;

    public String getFilePath() {
        return PATH.getBookDir() + bookName + ".epub";
    }
}
