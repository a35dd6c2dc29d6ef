/*
 * Singleton client for book lists: it creates lists, adds books, searches lists and fetches
 * suggestions over signed POST requests, and keeps a local search history in shared preferences.
 * Each request starts from userParams, gets its own fields, then goes through post, which signs
 * the map in place and sends it; the listener parses the answer into the matching callback.
 * History is one JSON array string, newest first and capped at HISTORY_SIZE, and each history
 * method reads and rewrites it whole.
 */
package service;

import android.content.SharedPreferences;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReaderFree.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import hc.HttpRequestImpl;
import http.HttpEventListener;
import s3.RequestSigner;
import w7.SuggestItem;
import x7.BookListResponse;
import z7.BookListItem;

public class BookListService {

    /**
     * Most entries saveHistory keeps; the oldest beyond this are dropped.
     */
    public static final int HISTORY_SIZE = 10;
    private static final String PREFS = "booklist_search";
    private static final String KEY_HISTORY = "history";

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static BookListService sInstance;

    /**
     * onCreateSuccess receives the new list's id as data.
     */
    public interface BookListCallback {
        void onCreateSuccess(ApiResult<Integer> result);

        void onCreateError(int errorCode, String message);
    }

    public interface AddBookListener {
        void onAddBookSuccess();

        void onAddBookError(int errorCode, String errorMsg);
    }

    public interface SuggestCallback {
        void onSuggest(String keyword, SuggestItem[] suggestItems);

        void onError(int code, String msg);
    }

    /**
     * Both methods echo the keyword and page of the request so answers can be matched to it.
     */
    public interface BookCallback {
        void onSuccess(String keyword, int page, BookListResponse<BookListItem[]> response);

        void onFailure(String keyword, int page);
    }

    public static synchronized BookListService getInstance() {
        if (sInstance == null) {
            sInstance = new BookListService();
        }
        return sInstance;
    }

    public void createBookList(int type, String name, String desc, String[] bookIds, final BookListCallback callback) {
        Map<String, String> params = userParams();
        params.put("type", String.valueOf(type));
        params.put("name", name);
        params.put("description", desc);
        // Joined with commas; a null array sends an empty string.
        params.put("book_ids", join(bookIds));
        post("/booklist/create", params, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Success needs a body with an id, whatever the code; a body without id reports
                // the answer's code (-1 if missing) and message, and a parse failure, including an
                // id that cannot be read as an int, reports -1 with the network error text.
                if (event == 5 && data != null) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        JSONObject body = json.optJSONObject("body");
                        if (body != null && body.has("id")) {
                            callback.onCreateSuccess(new ApiResult<Integer>(json.optInt("code"), json.optString("msg"), body.getInt("id")));
                        } else {
                            callback.onCreateError(json.optInt("code", -1), json.optString("msg"));
                        }
                    } catch (Exception e) {
                        callback.onCreateError(-1, APP.getString(R.string.tip_net_error));
                    }
                } else if (event == 0) {
                    callback.onCreateError(-1, APP.getString(R.string.tip_net_error));
                }
            }
        });
    }

    public void addBooks(int bookListId, String[] bookIds, final AddBookListener listener) {
        Map<String, String> params = userParams();
        params.put("booklist_id", String.valueOf(bookListId));
        params.put("book_ids", join(bookIds));
        post("/booklist/addBooks", params, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // A null listener or any event but 5 and 0 stops here; event 0 is parsed like 5,
                // so its data decides the outcome, and data that is not JSON text gives the
                // network error.
                if (listener == null || (event != 5 && event != 0)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    // Success needs code 0; a missing code counts as -1.
                    if (json.optInt("code", -1) == 0) {
                        listener.onAddBookSuccess();
                    } else {
                        listener.onAddBookError(json.optInt("code", -1), json.optString("msg"));
                    }
                } catch (Exception e) {
                    listener.onAddBookError(-1, APP.getString(R.string.tip_net_error));
                }
            }
        });
    }

    public void searchBooks(final String keyword, int searchType, final int page, int pageSize, final BookCallback callback) {
        Map<String, String> params = userParams();
        params.put("keyword", keyword);
        params.put("type", String.valueOf(searchType));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        post("/booklist/search", params, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (event == 0) {
                    callback.onFailure(keyword, page);
                } else if (event == 5) {
                    try {
                        // getJSONObject and getJSONArray throw when body or book_lists is missing,
                        // and each entry must be an object, so any of these ends in onFailure.
                        JSONObject body = new JSONObject((String) data).getJSONObject("body");
                        JSONArray lists = body.getJSONArray("book_lists");
                        BookListItem[] items = new BookListItem[lists.length()];
                        for (int i = 0; i < items.length; i++) {
                            JSONObject jo = lists.getJSONObject(i);
                            BookListItem item = new BookListItem();
                            // Server keys differ from field names: user_nick to author, tags to
                            // tag, count to bookCount, user_level to level, fav_num to
                            // collectCount, like to likeCount, cover to iconUrl.
                            item.id = jo.optString("id");
                            item.name = jo.optString("name");
                            item.author = jo.optString("user_nick");
                            item.tag = jo.optString("tags");
                            item.description = jo.optString("description");
                            item.bookCount = jo.optInt("count");
                            item.level = jo.optInt("user_level");
                            item.collectCount = jo.optInt("fav_num");
                            item.likeCount = jo.optInt("like");
                            item.iconUrl = jo.optString("cover");
                            items[i] = item;
                        }
                        BookListResponse<BookListItem[]> response = new BookListResponse<BookListItem[]>();
                        response.data = items;
                        // Falls back to the requested page when absent; page_count and total
                        // default to 0.
                        response.page = body.optInt("page", page);
                        response.pageCount = body.optInt("page_count");
                        response.total = body.optInt("total");
                        callback.onSuccess(keyword, page, response);
                    } catch (Exception e) {
                        callback.onFailure(keyword, page);
                    }
                }
            }
        });
    }

    public void searchSuggest(final String keyword, final SuggestCallback callback) {
        Map<String, String> params = userParams();
        params.put("keyword", keyword);
        post("/booklist/suggest", params, new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (event == 0) {
                    // The event data becomes the message text, "null" when data is null.
                    callback.onError(-1, String.valueOf(data));
                } else if (event == 5) {
                    try {
                        // Here the body must be a JSON array of objects; any other shape ends in
                        // onError with the exception text.
                        JSONArray body = new JSONObject((String) data).getJSONArray("body");
                        SuggestItem[] items = new SuggestItem[body.length()];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = new SuggestItem();
                            items[i].name = body.getJSONObject(i).optString("name");
                            items[i].searchType = body.getJSONObject(i).optInt("type");
                        }
                        callback.onSuggest(keyword, items);
                    } catch (Exception e) {
                        callback.onError(-1, String.valueOf(e));
                    }
                }
            }
        });
    }

    /**
     * Returns a new list on each call; with no saved value it parses "[]", and an unreadable value
     * returns whatever entries were read before the error.
     */
    public LinkedList<String> getHistory() {
        LinkedList<String> history = new LinkedList<String>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                history.add(array.getString(i));
            }
        } catch (Exception e) {
            // an unreadable history counts as empty
        }
        return history;
    }

    public void saveHistory(String word) {
        LinkedList<String> history = getHistory();
        // Removes an exact, case-sensitive earlier copy so a word appears once, then trims the
        // oldest. Example: 10 entries plus a new word puts it first and drops the tenth; saving
        // one already present keeps 10.
        history.remove(word);
        history.addFirst(word);
        while (history.size() > HISTORY_SIZE) {
            history.removeLast();
        }
        writeHistory(history);
    }

    public void removeHistory(int position) {
        LinkedList<String> history = getHistory();
        // An out-of-range position changes and writes nothing; remove picks the index overload
        // because position is an int.
        if (position >= 0 && position < history.size()) {
            history.remove(position);
            writeHistory(history);
        }
    }

    public void clearHistory() {
        writeHistory(new LinkedList<String>());
    }

    public List<String> matchHistory(String prefix) {
        List<String> matches = new ArrayList<String>();
        for (String word : getHistory()) {
            // Case-insensitive prefix match in history order, newest first; an empty prefix
            // returns the whole history.
            if (word.toLowerCase().startsWith(prefix.toLowerCase())) {
                matches.add(word);
            }
        }
        return matches;
    }

    private void writeHistory(List<String> history) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs().edit().putString(KEY_HISTORY, new JSONArray(history).toString()).apply();
    }

    private static SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(PREFS, 0);
    }

    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Every request starts here, so user_name is sent and signed with the other fields.
        params.put("user_name", Account.getInstance().getUserName());
        return params;
    }

    /**
     * Example: {"1","2","3"} gives "1,2,3"; null or an empty array gives ""; a null id is appended
     * as "null".
     */
    private static String join(String[] ids) {
        StringBuilder text = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(id);
            }
        }
        return text.toString();
    }

    private static void post(String path, Map<String, String> params, HttpEventListener listener) {
        // Signs the map in place, adding timestamp and sign, so all fields must be set before this
        // call.
        RequestSigner.sign(params);
        new HttpRequestImpl(listener).post(URL.appendURLParamNoSign(URL.URL_BASE + path), params);
    }
}
