package chapfee;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChapFeeChecker {

    private static final Map<Integer, Boolean> SERIAL_BOOKS = new ConcurrentHashMap<>();

    public static String getCurrentUrl(String bookId) {
        return URL.URL_CHAPTER_DOWNLOAD + "?bid=" + bookId + "&pack=cur";
    }

    public static String getPreviousUrl(String bookId) {
        return URL.URL_CHAPTER_DOWNLOAD + "?bid=" + bookId + "&pack=pre";
    }

    public static String buildKey(String bookId) {
        return "chapfee_" + bookId;
    }

    public static String getChapterPath(String bookId) {
        return PATH.getChapDir() + bookId;
    }

    public static String getBookPath(String bookId) {
        return PATH.getBookDir() + bookId;
    }

    public static boolean isSerialBook(int bookId) {
        Boolean serial = SERIAL_BOOKS.get(bookId);
        return serial != null && serial;
    }

    public static void clear(int bookId) {
        SERIAL_BOOKS.remove(bookId);
    }
}
