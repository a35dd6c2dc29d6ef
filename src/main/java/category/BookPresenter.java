package category;

public class BookPresenter {
    public int bookId;
    public int bookType;
    public String downloadUrl;
    public String fileName;
    public boolean isEpubSerial;
    public int catalogType;
    public String genreName;
    public int genreId;
    public int orderId;
}
