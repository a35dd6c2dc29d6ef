package barcode;

import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.torbedor.iReader.app.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class BarcodeParser {

    public static boolean isIsbnFormat(BarcodeFormat format) {
        return format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
                || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E;
    }

    public static boolean isQrFormat(BarcodeFormat format) {
        return format == BarcodeFormat.QR_CODE;
    }

    public static boolean isQrDownload(String text) {
        return URL.isIreaderHost(text);
    }

    // The computer's page shows its address on the WLAN: plain http to an IPv4 host.
    public static boolean isWifiUrl(String text) {
        if (text == null || !text.startsWith("http://")) {
            return false;
        }
        String host = Uri.parse(text).getHost();
        return host != null && host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+");
    }

    public static boolean isLinkUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    public static ArrayList<BookContent> parseBookList(JSONObject data) {
        JSONArray list = data.optJSONArray("List");
        if (list == null) {
            return null;
        }
        ArrayList<BookContent> books = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            BookContent book = new BookContent();
            book.bookId = item.optInt("BookId");
            book.bookName = item.optString("BookName");
            book.fileName = item.optString("FileName");
            book.downloadUrl = item.optString("DownloadUrl");
            book.downloadType = item.optInt("DownloadType");
            book.sourceType = item.optInt("SourceType");
            book.data = item.optJSONObject("Data");
            book.resourceId = item.optString("ResourceId");
            book.resourceName = item.optString("ResourceName");
            book.resourceType = item.optInt("ResourceType");
            book.resourceVersion = item.optInt("ResourceVersion");
            if (!TextUtils.isEmpty(book.fileName)) {
                books.add(book);
            }
        }
        return books;
    }

    public static LinkInfo parseLink(JSONObject data) {
        LinkInfo link = new LinkInfo();
        link.openType = data.optString("OpenType");
        link.url = data.optString("Url");
        return TextUtils.isEmpty(link.url) ? null : link;
    }

    public static ErrorInfo parseError(JSONObject data) {
        String message = data.optString("Msg");
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        ErrorInfo error = new ErrorInfo();
        error.message = message;
        return error;
    }
}
