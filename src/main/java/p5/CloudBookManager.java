/*
 * Keeps the local cloud-book and cloud-album stores in step with deletions and builds server URLs
 * for the signed-in user. Deleting by path finds the first stored book with that file path and
 * hands it to the list form. The list form removes each book or album from its local store, groups
 * the ids by kind, and posts one delete request per kind with the user name and the comma-joined
 * ids. saveBooks passes books to the store's insert-or-update.
 */
package p5;

import android.net.Uri;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudNotebookBean;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import booklist.BookListApi;
import q5.CloudAlbumStore;
import q5.CloudBookStore;
import u5.CloudItem;

public class CloudBookManager {

    private static final CloudBookManager INSTANCE = new CloudBookManager();

    public static CloudBookManager getInstance() {
        return INSTANCE;
    }

    public void saveBooks(List<CloudBook> books) {
        CloudBookStore.getInstance().insertOrUpdate(books);
    }

    public void delete(String filePath) {
        for (CloudBook book : CloudBookStore.getInstance().getAll()) {
            if (book.getFilePath().equals(filePath)) {
                // Only the first matching book is deleted; a path with no match deletes nothing.
                delete(Collections.singletonList(book));
                return;
            }
        }
    }

    public void delete(List<? extends CloudItem> items) {
        Map<String, List<String>> idsByKind = new HashMap<String, List<String>>();
        for (CloudItem item : items) {
            // Kind is "reserve" for reserve books, "note" for notebooks, and "shelf" for anything
            // else, albums included.
            String kind = item instanceof CloudReserveBean.ReserveBook ? "reserve"
                    : item instanceof CloudNotebookBean ? "note" : "shelf";
            if (!idsByKind.containsKey(kind)) {
                idsByKind.put(kind, new ArrayList<String>());
            }
            idsByKind.get(kind).add(item.getBookId());
            if (item instanceof CloudBook) {
                CloudBookStore.getInstance().delete((CloudBook) item);
            } else if (item instanceof CloudAlbum) {
                CloudAlbumStore.getInstance().delete((CloudAlbum) item);
            }
        }
        for (Map.Entry<String, List<String>> kind : idsByKind.entrySet()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_name", Account.getInstance().getUserName());
            params.put("kind", kind.getKey());
            params.put("ids", android.text.TextUtils.join(",", kind.getValue()));
            // The callback is null, so the result of each request is not observed here.
            BookListApi.post("/cloud/delete", params, null);
        }
    }

    public static String fileUrl(String path, String bookId) {
        // For example, path "/cloud/books/file" with book id 12 gives URL_BASE plus that path plus
        // ?book_id=12&user_name=<name>, with both values query-encoded by Uri.Builder.
        return Uri.parse(URL.URL_BASE + path).buildUpon().appendQueryParameter("book_id", bookId)
                .appendQueryParameter("user_name", Account.getInstance().getUserName()).build().toString();
    }
}
