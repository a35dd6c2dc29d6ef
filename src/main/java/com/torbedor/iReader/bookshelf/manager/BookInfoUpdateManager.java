/*
 * Fetches book info from the server for the given ids and writes each returned author into the
 * local database, then calls the optional callback. Nothing is requested when getNetType() reports
 * -1. Only event type 5 whose JSON has code 0 and a body array is applied.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInfoUpdateManager {

    public interface Callback {
        void onUpdated();
    }

    private static final BookInfoUpdateManager sInstance = new BookInfoUpdateManager();

    public static BookInfoUpdateManager getInstance() {
        return sInstance;
    }

    public void updateBooks(String bookIds, final Callback callback) {
        // With no network the method returns at once and the callback is never called.
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BOOK_INFO + "bookIds=" + bookIds), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Event types other than 5 are ignored, so failed requests leave the database
                // untouched.
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONArray books = json.optJSONArray("body");
                    // A missing code reads as -1 and counts as a failure, just as a missing or
                    // non-array body does.
                    if (json.optInt("code", -1) != 0 || books == null) {
                        return;
                    }
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject book = books.getJSONObject(i);
                        // optInt and optString fall back to 0 and an empty string, so a row
                        // missing bookId is written against id 0.
                        DBAdapter.getInstance().updateBookAuthor(book.optInt("bookId"), book.optString("author"));
                    }
                    // Runs only after every row is written. If a row throws partway, the earlier
                    // rows stay updated but the callback is skipped.
                    if (callback != null) {
                        callback.onUpdated();
                    }
                } catch (Exception e) {
                    // Incomplete info leaves the shelf as it was
                }
            }
        }, null);
    }
}
