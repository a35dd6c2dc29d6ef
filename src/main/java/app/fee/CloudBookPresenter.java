/*
 * Presenter for a cloud library screen with four tabs: books, albums, reserved books and
 * notebooks. Books and albums come from one paged shelf fetch, which is split into two stores.
 * Reserves come from an HTTP call and notebooks from the note manager, and both are cached in
 * fields here. Every load bumps a request id on the view and hands it back with the result, so the
 * view can tell stale replies apart. Results are posted to the application's handler and dropped
 * if the view is detached. Filtering and search reuse the cached data without refetching.
 */
package app.fee;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudNotebookBean;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import c5.BookOfflineHelper;
import c6.DownloadManager2;
import callback.NoteListCallback;
import cloudbook.BookPageCallback;
import cloudbook.BookPresenter;
import cloudnote.CloudNoteManager;
import booklist.BookListApi;
import http.HttpEventListener;
import p5.CloudBookManager;
import q5.CloudAlbumStore;
import q5.CloudBookStore;
import u5.CloudItem;

public class CloudBookPresenter extends FragmentPresenter<CloudFragment> {

    /**
     * Trimmed, lower-cased search text. The empty default lets every item with a name match, since
     * contains("") is true.
     */
    private String mKeyword = "";
    /**
     * Last parsed reserve list. It stays null until the first successful load, and filterList
     * checks for that before filtering the tab.
     */
    private CloudReserveBean mReserves;
    /**
     * Last loaded notebooks, null until the first load succeeds.
     */
    private List<CloudNotebookBean> mNotebooks;

    public CloudBookPresenter(CloudFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load fetches books and albums in a single pass.
        loadShelf(true, true);
    }

    public void loadBooks() {
        loadShelf(true, false);
    }

    public void loadAlbums() {
        loadShelf(false, true);
    }

    private void loadShelf(final boolean books, final boolean albums) {
        // Ids are bumped only for the tabs being loaded. The 0 given to the other tab is never
        // delivered, because its callbacks are skipped.
        final int bookId = books ? ++mView.bookRequestId : 0;
        final int albumId = albums ? ++mView.albumRequestId : 0;
        // Paging starts at page 1 with an empty accumulator. done runs after the last page
        // arrives, and failed runs if any page fails.
        fetchShelf(1, new ArrayList<BookPresenter>(), new Runnable() {
            @Override
            public void run() {
                if (books) {
                    // The book list is built from the store the fetch just filled, using the tab's
                    // current filter.
                    mView.onBooksLoaded(null, filterBooks(mView.getBookFilter()), true, bookId);
                }
                if (albums) {
                    mView.onAlbumsLoaded(filterAlbums(mView.getAlbumFilter()), true, albumId);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On failure, each requested tab gets a null list and false along with its request
                // id.
                if (books) {
                    mView.onBooksLoaded(null, null, false, bookId);
                }
                if (albums) {
                    mView.onAlbumsLoaded(null, false, albumId);
                }
            }
        });
    }

    /**
     * Recurses page by page, appending into the shared list. With totalPage 3, for example, it
     * fetches pages 1, 2 and 3 and then stores all items. A failure on any page discards the pages
     * gathered so far and leaves both stores as they were.
     */
    private void fetchShelf(final int page, final List<BookPresenter> all, final Runnable done, final Runnable failed) {
        CloudNoteManager.getInstance().loadBooks(new BookPageCallback<BookPresenter>() {
            @Override
            public void onSuccess(int at, List<BookPresenter> list, int totalPage, int total) {
                all.addAll(list);
                if (page < totalPage) {
                    fetchShelf(page + 1, all, done, failed);
                    return;
                }
                // The stores are replaced only after every page has arrived.
                store(all);
                post(done);
            }

            @Override
            public void onError(String msg) {
                post(failed);
            }
        }, page);
    }

    private void store(List<BookPresenter> all) {
        List<CloudBook> books = new ArrayList<CloudBook>();
        List<CloudAlbum> albums = new ArrayList<CloudAlbum>();
        // the server lists the shelf oldest first; the list shows the newest first
        for (int i = 0; i < all.size(); i++) {
            BookPresenter item = all.get(i);
            // Ids that are not numeric become -1 through toInt.
            int id = toInt(item.bookId);
            // Cover values 26 and 27 mark albums, which keep their string id even when it is not
            // numeric. Every other item needs a positive numeric id, or it is dropped.
            if (item.cover == 26 || item.cover == 27) {
                CloudAlbum album = new CloudAlbum();
                album.albumId = item.bookId;
                album.albumName = item.bookName;
                album.author = item.author;
                album.type = item.cover;
                // Time comes from position: the item at 0-based index i gets i + 1, so later
                // server entries get larger values.
                album.downloadTime = i + 1;
                // Shelf membership is looked up in the local database for each item when the
                // stores are filled, so it reflects the shelf as of this load.
                album.mIsInBookShelf = DBAdapter.getInstance().queryBookID(id) != null;
                albums.add(album);
            } else if (id > 0) {
                CloudBook book = new CloudBook();
                book.mBookId = id;
                book.mBookName = item.bookName;
                book.mAuthor = item.author;
                book.mResType = item.cover;
                book.mFilePath = item.getFilePath();
                book.mUpdateTime = i + 1;
                book.mIsInBookShelf = DBAdapter.getInstance().queryBookID(id) != null;
                book.mDownStatus = downStatus(book.mFilePath);
                books.add(book);
            }
        }
        // Each store is replaced as a whole, so items no longer in the server list disappear.
        CloudBookStore.getInstance().replaceAll(books);
        CloudAlbumStore.getInstance().replaceAll(albums);
    }

    /**
     * An active download entry wins. Otherwise the status is 4 if the file already exists locally
     * and 0 if not; notebooks use the same 4/0 pair.
     */
    private static int downStatus(String path) {
        DOWNLOAD_INFO info = DownloadManager2.getInstance().getDownloadInfo(path);
        if (info != null) {
            return info.downloadStatus;
        }
        return FILE.isExist(path) ? 4 : 0;
    }

    public void loadReserves() {
        // The request id from the view pairs this reply with the latest request.
        final int requestId = ++mView.reserveRequestId;
        request("/cloud/reserves", new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Event 0 is treated as a failure and event 5 as a body to parse; any other event
                // delivers nothing.
                if (event == 0) {
                    deliverReserves(null, requestId);
                } else if (event == 5) {
                    CloudReserveBean bean = new CloudReserveBean();
                    try {
                        // Expects a JSON object whose body holds a tip and a books array.
                        // Non-string data, or a missing body or books array, throws into the
                        // catch, and the whole result becomes a failure.
                        JSONObject body = new JSONObject((String) data).getJSONObject("body");
                        bean.mTipMessage = body.optString("tip");
                        JSONArray array = body.getJSONArray("books");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            CloudReserveBean.ReserveBook book = new CloudReserveBean.ReserveBook();
                            book.bookId = jo.optString("book_id");
                            book.bookName = jo.optString("name");
                            book.author = jo.optString("author");
                            book.onSale = jo.optBoolean("on_sale");
                            // Ids that are not integers are looked up as -1.
                            book.mIsInBookShelf = DBAdapter.getInstance().queryBookID(toInt(book.bookId)) != null;
                            // The shelf label is empty when the book is already on the shelf, and
                            // otherwise shows its on-sale or not-on-sale state. The add-to-shelf
                            // tip appears only for on-sale books that are not yet on the shelf.
                            book.shelfState = book.mIsInBookShelf ? "" : book.onSale ? "已上架" : "未上架";
                            book.shelfTip = book.mIsInBookShelf || !book.onSale ? "" : "可以加入书架了";
                            bean.mBookList.add(book);
                        }
                    } catch (Exception e) {
                        bean = null;
                    }
                    deliverReserves(bean, requestId);
                }
            }
        });
    }

    private void deliverReserves(final CloudReserveBean bean, final int requestId) {
        post(new Runnable() {
            @Override
            public void run() {
                // A failed load keeps the previous reserve cache, so filtering still works on the
                // older data.
                if (bean != null) {
                    mReserves = bean;
                }
                // The view receives a newly built filtered bean, or null and false on failure.
                mView.onReserveLoadedWithTag(bean == null ? null : filterReserves(mView.getReserveFilter()), bean != null, requestId);
            }
        });
    }

    public void loadNotebooks() {
        final int requestId = ++mView.notebookRequestId;
        CloudNoteManager.getInstance().loadNoteBooks(new NoteListCallback() {
            @Override
            public void onLoaded(final ArrayList books) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Built inside the posted runnable, so the file checks, database lookups
                        // and cache swap run on the application handler's thread.
                        List<CloudNotebookBean> notebooks = new ArrayList<CloudNotebookBean>();
                        for (Object book : books) {
                            NoteBook noteBook = (NoteBook) book;
                            CloudNotebookBean notebook = new CloudNotebookBean();
                            notebook.bookId = noteBook.bookId;
                            notebook.name = noteBook.bookName;
                            notebook.noteCount = noteBook.noteCount;
                            notebook.updateTime = noteBook.updateTime;
                            // Each notebook gets a download URL built from the notes file path and
                            // its book id.
                            notebook.downloadUrl = CloudBookManager.fileUrl("/cloud/notes/file", noteBook.bookId);
                            // Local presence uses the same 4/0 codes as downStatus, but without
                            // checking active downloads.
                            notebook.mDownStatus = FILE.isExist(notebook.getFilePath()) ? 4 : 0;
                            notebook.mIsInBookShelf = DBAdapter.getInstance().queryBook(notebook.getFilePath()) != null;
                            notebooks.add(notebook);
                        }
                        mNotebooks = notebooks;
                        // The third argument is true for a fresh load; filterList passes false
                        // when it re-filters.
                        mView.onNotebooksLoaded(filterNotebooks(mView.getNotebookFilter()), true, true, requestId);
                    }
                });
            }

            @Override
            public void onError(int resultState) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mView.onNotebooksLoaded(null, false, true, requestId);
                    }
                });
            }
        });
    }

    /**
     * Re-filters the cached data for one tab and delivers it again under that tab's latest request
     * id, so the view does not treat it as stale. The reserve and notebook tabs are skipped while
     * their caches are still null.
     */
    public void filterList(int tab, int filter) {
        if (tab == CloudFragment.TAB_BOOK) {
            mView.onBooksLoaded(null, filterBooks(filter), true, mView.bookRequestId);
        } else if (tab == CloudFragment.TAB_ALBUM) {
            mView.onAlbumsLoaded(filterAlbums(filter), true, mView.albumRequestId);
        } else if (tab == CloudFragment.TAB_RESERVE && mReserves != null) {
            mView.onReserveLoadedWithTag(filterReserves(filter), true, mView.reserveRequestId);
        } else if (tab == CloudFragment.TAB_NOTEBOOK && mNotebooks != null) {
            mView.onNotebooksLoaded(filterNotebooks(filter), true, false, mView.notebookRequestId);
        }
    }

    public void search(String words) {
        // Null becomes empty and matches everything. For example, "  Harry " becomes "harry".
        mKeyword = words == null ? "" : words.trim().toLowerCase();
        // Every tab is re-filtered so all of them reflect the new keyword; tabs with no cached
        // data stay as they are.
        filterList(CloudFragment.TAB_BOOK, mView.getBookFilter());
        filterList(CloudFragment.TAB_ALBUM, mView.getAlbumFilter());
        filterList(CloudFragment.TAB_RESERVE, mView.getReserveFilter());
        filterList(CloudFragment.TAB_NOTEBOOK, mView.getNotebookFilter());
    }

    /**
     * Hands the raw words to the search plugin, not the normalised keyword.
     */
    public void searchInBookStore(String words) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", words);
        PluginFactory.launchSearchPlugin(mView.getActivity(), bundle, 3);
    }

    public void refreshReadItem(CloudItem item) {
        if (item instanceof CloudBook) {
            // Only books are refreshed here; other items keep their shelf flag until the next
            // load.
            item.mIsInBookShelf = DBAdapter.getInstance().queryBookID(((CloudBook) item).mBookId) != null;
            filterList(CloudFragment.TAB_BOOK, mView.getBookFilter());
        }
    }

    /**
     * Tries every item. The callback gets 2 if at least one insert returned a non-negative result,
     * and 1 otherwise, which includes an empty list.
     */
    public void addToBookshelf(List<CloudItem> items, CloudFragment.ResultCallback callback) {
        boolean added = false;
        for (CloudItem item : items) {
            // A book's resource type or an album's type is passed as both type arguments; any
            // other item uses 0.
            int type = item instanceof CloudBook ? ((CloudBook) item).mResType
                    : item instanceof CloudAlbum ? ((CloudAlbum) item).type : 0;
            if (BookOfflineHelper.insert(item.getBookId(), type, type, item.getBookName(), 0, false, null) >= 0) {
                item.mIsInBookShelf = true;
                // Each added item is sent to the view's handler as message 920016.
                mView.getHandler().sendMessage(mView.getHandler().obtainMessage(920016, item));
                added = true;
            }
        }
        callback.onResult(added ? 2 : 1);
    }

    /**
     * Removes the items from the local reserve and notebook caches before handing them to the
     * cloud manager. The book and album stores are left untouched here.
     */
    public void delete(List<? extends CloudItem> items) {
        if (mReserves != null) {
            mReserves.mBookList.removeAll(items);
        }
        if (mNotebooks != null) {
            mNotebooks.removeAll(items);
        }
        CloudBookManager.getInstance().delete(items);
    }

    // ---------------------------------------------------------------- filters

    private boolean matches(CloudItem item) {
        // Case-insensitive substring match against the keyword. An item with a null name never
        // matches, even when the keyword is empty.
        return item.getBookName() != null && item.getBookName().toLowerCase().contains(mKeyword);
    }

    private List<CloudBook> filterBooks(int filter) {
        List<CloudBook> books = new ArrayList<CloudBook>();
        for (CloudBook book : CloudBookStore.getInstance().getAll()) {
            // SORT_PURCHASED keeps a non-zero resource type and SORT_UNPURCHASED keeps zero.
            // SORT_NOT_SHELF drops books already on the shelf, and any other filter keeps all
            // books.
            boolean keep = filter == CloudFragment.SORT_PURCHASED ? book.mResType != 0
                    : filter == CloudFragment.SORT_UNPURCHASED ? book.mResType == 0
                    : filter != CloudFragment.SORT_NOT_SHELF || !book.mIsInBookShelf;
            if (keep && matches(book)) {
                books.add(book);
            }
        }
        return books;
    }

    private List<CloudAlbum> filterAlbums(int filter) {
        List<CloudAlbum> albums = new ArrayList<CloudAlbum>();
        for (CloudAlbum album : CloudAlbumStore.getInstance().getAll()) {
            // Only the not-on-shelf filter applies to albums; any other filter keeps every album.
            if ((filter != CloudFragment.SORT_NOT_SHELF || !album.mIsInBookShelf) && matches(album)) {
                albums.add(album);
            }
        }
        return albums;
    }

    private CloudReserveBean filterReserves(int filter) {
        // Returns a new bean that shares the cached tip and book objects, so filtering never
        // shrinks the cache.
        CloudReserveBean bean = new CloudReserveBean();
        bean.mTipMessage = mReserves.mTipMessage;
        for (CloudReserveBean.ReserveBook book : mReserves.mBookList) {
            // FILTER_SHELF keeps books that are on sale and FILTER_NOT_SHELF keeps books that are
            // not. Any other value keeps every book.
            boolean keep = filter == CloudFragment.FILTER_SHELF ? book.onSale
                    : filter != CloudFragment.FILTER_NOT_SHELF || !book.onSale;
            if (keep && matches(book)) {
                bean.mBookList.add(book);
            }
        }
        return bean;
    }

    private List<CloudNotebookBean> filterNotebooks(int filter) {
        List<CloudNotebookBean> notebooks = new ArrayList<CloudNotebookBean>();
        // Reads the cache directly, so mNotebooks must be non-null. Both filterList and the load
        // path ensure this before calling.
        for (CloudNotebookBean notebook : mNotebooks) {
            if ((filter != CloudFragment.FILTER_NOT_SHELF || !notebook.mIsInBookShelf) && matches(notebook)) {
                notebooks.add(notebook);
            }
        }
        // FILTER_SHELF sorts by name in ascending order. Any other filter puts the latest
        // updateTime first, for example 300, 200, 100.
        Collections.sort(notebooks, new Comparator<CloudNotebookBean>() {
            @Override
            public int compare(CloudNotebookBean a, CloudNotebookBean b) {
                return filter == CloudFragment.FILTER_SHELF ? a.name.compareTo(b.name) : Long.compare(b.updateTime, a.updateTime);
            }
        });
        return notebooks;
    }

    // ---------------------------------------------------------------- helpers

    private void request(String path, HttpEventListener listener) {
        // Each request carries just the current account's user name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", Account.getInstance().getUserName());
        BookListApi.post(path, params, listener);
    }

    /**
     * Runs the work on the application handler and skips it if the view has been detached or has
     * lost its activity by then, so late replies never reach a dead view.
     */
    private void post(final Runnable runnable) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && mView.getActivity() != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Ids that cannot be parsed, null included, map to -1, which store treats as not a book.
     */
    private static int toInt(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
