/*
 * Sends book-list requests to the server. Each method starts from a parameter map that already
 * holds the account's user name, adds its own fields, and passes the map to post. post signs the
 * map with RequestSigner and POSTs it to URL_BASE plus the path. Responses go to the caller's
 * HttpEventListener, and the paged calls send PAGE_SIZE as the size.
 */
package booklist;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import hc.HttpRequestImpl;
import http.HttpEventListener;
import s3.RequestSigner;

public class BookListApi {

    public static final int PAGE_SIZE = 20;

    public void requestDetail(String bookListId, String edit, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        params.put("edit", edit);
        params.put("size", String.valueOf(PAGE_SIZE));
        post("/booklist/detail", params, listener);
    }

    public void requestBooks(String bookListId, int page, String edit, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        params.put("edit", edit);
        // The page number is passed through as given, without any range check.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(PAGE_SIZE));
        post("/booklist/books", params, listener);
    }

    public void updateInfo(String name, String description, BeanDetail detail, HttpEventListener listener) {
        Map<String, String> params = params();
        // detail.mBeanUpdate must be set, since its id names the list being updated.
        params.put("booklist_id", detail.mBeanUpdate.mId);
        params.put("name", name);
        params.put("description", description);
        JSONArray intros = new JSONArray();
        try {
            if (detail.mDetailBookList != null) {
                for (BeanDetailBook book : detail.mDetailBookList) {
                    if (book.temp.modified) {
                        // Only books marked as modified are sent. Example: with three books and
                        // only the second modified, book_intros holds one object; with none
                        // modified it is "[]".
                        intros.put(new JSONObject().put("book_id", book.mBookId).put("description", book.temp.description));
                    }
                }
            }
        } catch (Exception e) {
            // a book whose introduction cannot be written is left out
        }
        params.put("book_intros", intros.toString());
        post("/booklist/update", params, listener);
    }

    public void updateSwitch(BeanDetail detail, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", detail.mBeanUpdate.mId);
        params.put("can_add", detail.mBeanUpdate.mCanAdd);
        params.put("is_public", detail.mBeanUpdate.mIsPublic);
        // can_add and is_public are sent as the string values held in the detail bean.
        post("/booklist/updateSwitch", params, listener);
    }

    public void likeComment(String bookListId, String commentId, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        params.put("cmnt_id", commentId);
        post("/booklist/comment/like", params, listener);
    }

    public void deleteBook(String bookListId, String bookId, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("booklist_id", bookListId);
        params.put("book_id", bookId);
        post("/booklist/deleteBook", params, listener);
    }

    public void requestReplies(String commentId, int page, HttpEventListener listener) {
        Map<String, String> params = params();
        params.put("cmnt_id", commentId);
        params.put("page", String.valueOf(page));
        post("/booklist/comment/detail", params, listener);
    }

    /**
     * Each call gets a fresh map, so parameters never leak from one request to another.
     */
    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        return params;
    }

    public static void post(String path, Map<String, String> params, HttpEventListener listener) {
        // Signing covers the finished map, so every field must be added before post is called.
        RequestSigner.sign(params);
        // The URL gets its common parameters through appendURLParamNoSign, while the map itself
        // was signed above.
        new HttpRequestImpl(listener).post(URL.appendURLParamNoSign(URL.URL_BASE + path), params);
    }
}
