package category;

/**
 * A book the preference picker's answer offers for the shelf: where to download it and, for a
 * book served online, its catalog (type 2) and genre.
 */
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
