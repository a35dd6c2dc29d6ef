package cloudnote;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.vellelor.iReaderFree.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.NoteListCallback;
import cloudbook.BookPageCallback;
import cloudbook.BookPresenter;
import booklist.BookListApi;
import http.HttpEventListener;

public class CloudNoteManager {

    public static final int PAGE_SIZE = 20;

    private static CloudNoteManager sInstance;

    public static synchronized CloudNoteManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudNoteManager();
        }
        return sInstance;
    }

    public void loadBooks(final BookPageCallback<BookPresenter> callback, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        BookListApi.post("/cloud/books", params, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (event == 0) {
                    callback.onError(APP.getString(R.string.tip_net_error));
                } else if (event == 5) {
                    try {
                        JSONObject body = new JSONObject((String) data).getJSONObject("body");
                        JSONArray array = body.getJSONArray("books");
                        List<BookPresenter> books = new ArrayList<BookPresenter>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            BookPresenter book = new BookPresenter();
                            book.bookId = jo.optString("book_id");
                            book.bookName = jo.optString("name");
                            book.author = jo.optString("author");
                            book.cover = jo.optInt("type");
                            books.add(book);
                        }
                        callback.onSuccess(body.optInt("page"), books, body.optInt("total_page"), body.optInt("total"));
                    } catch (Exception e) {
                        callback.onError(APP.getString(R.string.tip_net_error));
                    }
                }
            }
        });
    }

    public CloudNoteTask loadNoteBooks(final NoteListCallback callback) {
        final CloudNoteTask task = new CloudNoteTask();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        BookListApi.post("/cloud/notebooks", params, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (task.isCancelled() || (event != 0 && event != 5)) {
                    return;
                }
                if (event == 0) {
                    callback.onError(event);
                    return;
                }
                ArrayList<NoteBook> books = new ArrayList<NoteBook>();
                try {
                    JSONObject json = new JSONObject((String) data);
                    if (json.optInt("code", -1) != 0) {
                        callback.onError(json.optInt("code", -1));
                        return;
                    }
                    JSONArray array = json.getJSONObject("body").getJSONArray("books");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        NoteBook book = new NoteBook();
                        book.bookId = jo.optString("book_id");
                        book.bookName = jo.optString("name");
                        book.author = jo.optString("author");
                        book.noteCount = jo.optInt("count");
                        book.updateTime = jo.optLong("update_time");
                        books.add(book);
                    }
                } catch (Exception e) {
                    callback.onError(-1);
                    return;
                }
                callback.onLoaded(books);
            }
        });
        return task;
    }

    public void saveMarks(String bookId, int type, ArrayList<String> markIds) {
        removeMarks(type, bookId, markIds);
    }

    public void removeMarks(int type, String bookId, ArrayList<String> markIds) {
        if (markIds == null || markIds.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("book_id", bookId);
        params.put("type", String.valueOf(type));
        params.put("mark_ids", new JSONArray(markIds).toString());
        BookListApi.post("/cloud/marks/delete", params, null);
    }
}
