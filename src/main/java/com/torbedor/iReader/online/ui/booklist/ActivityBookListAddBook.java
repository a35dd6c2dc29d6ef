/*
 * Lets the user page through their cloud-shelf books and mark books to add to one book list, or,
 * in pick mode, return a single tapped book to the caller. onCreate reads the intent extras and
 * wires the views, then setupBookList installs the adapter, click and scroll listeners and
 * requests the first page. Each refreshBooks call fetches page pageIndex, and onBooksLoaded
 * appends the results on the handler and advances pageIndex. The click handler and the save paths
 * share selectedBookIds and bookCount, and saveSelectedBooks sends all pending ids in one addBooks
 * call. finish chooses between saving with a callback and closing with an animation, based on
 * shouldSave and fromSource.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.RoundRectDrawable;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import ia.BitmapUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import cloudnote.CloudNoteManager;

import floating.FloatingViewManager;

import cloudbook.BookPageCallback;
import cloudbook.BookPresenter;

import service.BookListService;

import c6.DownloadManager2;

import navigation.BookListNavigator;

public class ActivityBookListAddBook extends ActivityBase {
    /**
     * Keys for the extras read in onCreate; the list id and name are also written to the saved
     * state bundle in onSaveInstanceState.
     */
    public static final  String           EXTRA_BOOK_LIST_ID    = "BOOK_LIST_ID";
    public static final  String           EXTRA_BOOK_LIST_NAME  = "BOOK_LIST_NAME";
    public static final  String           EXTRA_BOOK_LIST_BOOK_COUNT  = "BOOK_LIST_BOOK_COUNT";
    public static final  String           EXTRA_FROM_SOURCE     = "FROM_SOURCE";
    /**
     * Values of fromSource. SOURCE_PICK makes a row tap return that book instead of toggling it;
     * SOURCE_TWO and SOURCE_THREE make finish skip the save-and-navigate path and select the
     * result code after a menu save.
     */
    public static final  int              SOURCE_NONE           = -1;
    public static final  int              SOURCE_PICK           = 1;
    public static final  int              SOURCE_TWO            = 2;
    public static final  int              SOURCE_THREE          = 3;
    /**
     * Extras placed on the result intent by returnBook.
     */
    public static final  String           EXTRA_BOOK_NAME       = "bookName";
    public static final  String           EXTRA_BOOK_ID         = "bookId";
    public static final  String           EXTRA_BOOK_AUTHOR     = "bookAuthor";
    public static final  String           EXTRA_COVER_URL       = "coverUrl";
    public static final  String           EXTRA_BUNDLE          = "bundle";
    public               String           bookListName          = "";
    public               int              bookListId;
    public               View             cloudView;
    /**
     * Guards scroll-triggered paging: it is set before a scroll-started refreshBooks and cleared
     * in both load callbacks, so idle scroll events during a request do not start a second one.
     */
    public               boolean          isLoading             = false;
    /**
     * Set only by showEmptySearch; while true, back finishes the screen instead of just hiding the
     * search panel.
     */
    public               boolean          isSearching           = false;
    public               ListView         listView;
    public               View             emptyView;
    public               BaseAdapter      adapter;
    public               LinearLayout     footerView;
    public               LinearLayout     reConnectView;
    public               TextView         countView;
    /**
     * Starts from the count passed in the intent, rises and falls with each toggle in the click
     * handler, and is checked against the 300 limit before selecting.
     */
    public               int              bookCount;
    /**
     * Next page to request; it is 1 after onCreate and is incremented after every load that
     * reaches the append branch.
     */
    public               int              pageIndex;
    public               PlayTrendsView   trendsView;
    /**
     * finish takes the save-then-navigate path only when this is true; handleBack and the menu
     * save set it.
     */
    public               boolean          shouldSave            = false;
    public ArrayList<BookPresenter> bookList      = new ArrayList<BookPresenter>();
    /**
     * Ids chosen but not yet sent, compared with equals; addToSelection keeps each id at most
     * once.
     */
    public ArrayList<String> selectedBookIds = new ArrayList<String>();
    public BookListSearchBookFrameLayout  searchView;
    /**
     * Retries the page at the current pageIndex when the footer's reconnect row is tapped after a
     * failed load.
     */
    public View.OnClickListener reConnectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == reConnectView) {
                refreshBooks();
            }
        }
    };
    /**
     * Stays SOURCE_NONE when the caller sends no source extra.
     */
    public         int           fromSource          = SOURCE_NONE;

    /**
     * 添加被选择的bookId到选择的书籍列表
     */
    private void addToSelection(String bookId) {
        // A linear scan; an id already present returns with no change, so the list never holds
        // duplicates.
        for (String selectedBookId : selectedBookIds) {
            if (bookId.equals(selectedBookId)) {
                return;
            }
        }
        selectedBookIds.add(bookId);
    }

    /**
     * With nothing selected it calls the listener's success at once, with no dialog or request, so
     * callers' success code (finish, navigate) still runs. Otherwise it shows a progress dialog
     * and passes this activity and the listener to AddBooksCallback for the addBooks request;
     * closeWithAnimation passes a null listener.
     */
    private void saveSelectedBooks(BookListService.AddBookListener listener) {
        if (selectedBookIds == null || selectedBookIds.size() == 0) {
            if (listener != null) {
                listener.onAddBookSuccess();
            }
            return;
        }
        // addBooks takes a String array, so the pending ids are copied in list order.
        String[] bookIds = new String[selectedBookIds.size()];
        int i = 0;
        for (String bookId : selectedBookIds) {
            bookIds[i++] = bookId;
        }
        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
        BookListService.getInstance()
                .addBooks(bookListId, bookIds, new AddBooksCallback(this, listener));
    }

    /**
     * Starts a save with no listener, then calls super.finish directly. Calling this class's
     * finish would route back here when shouldSave is false. The slide-right transition is applied
     * after finishing.
     */
    private void closeWithAnimation() {
        saveSelectedBooks(null);
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("InflateParams")
    private void addReconnectFooter() {
        // Keeps at most one footer; once removeFooter runs after the last page, the count is zero
        // and a later call would add a new one.
        if (listView.getFooterViewsCount() > 0) {
            return;
        }
        // Inflated without a parent, which the InflateParams suppression above covers.
        footerView = (LinearLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.cloud_note_book_footer, null);
        reConnectView = (LinearLayout) footerView.findViewById(R.id.reConnection);
        listView.addFooterView(footerView);
        reConnectView.setOnClickListener(reConnectListener);
    }

    /**
     * Used when the first load returns no books. It swaps the list and cloud panel for the empty
     * view and search panel, opens the keyboard, and sets isSearching so back leaves the screen
     * rather than returning to an empty list.
     */
    private void showEmptySearch() {
        isSearching = true;
        cloudView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        UiUtil.requestVirtualKeyboard(this, searchView.getInputView());
    }

    /**
     * Result code 1 carries the four book extras. finish then goes to closeWithAnimation in pick
     * mode, and its save returns immediately because pick-mode taps never select anything.
     */
    private void returnBook(String bookName, String bookId, String
            bookAuthor, String converUrl) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_AUTHOR, bookAuthor);
        intent.putExtra(EXTRA_COVER_URL, converUrl);
        setResult(1, intent);
        finish();
    }

    /**
     * Builds the adapter over bookList, the row tap handler and the paging scroll listener, then
     * clears bookList and requests page pageIndex.
     */
    private void setupBookList() {
        addReconnectFooter();
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return bookList.size();
            }

            // Positions at or past the end give null; getView and the click handler both check for
            // it.
            public Object getItem(int position) {
                if (position >= bookList.size()) {
                    return null;
                }
                return bookList.get(position);
            }

            public long getItemId(int position) {
                return 0;
            }

            // Reuses convertView when given. Rows are bound from bookList: cover, name, author,
            // and the add/delete button state.
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                if (convertView == null) {
                    view = LayoutInflater.from(ActivityBookListAddBook.this)
                            .inflate(R.layout.book_list__clound_book_item_view, parent, false);
                } else {
                    view = convertView;
                }
                BookPresenter item = (BookPresenter) getItem(position);
                if (item == null) {
                    return view;
                }
                View root = view.findViewById(R.id.book_list__clound_book_item_view__book_root);
                root.setVisibility(View.VISIBLE);
                // The unquoted name is both displayed and used as the cover cache file name.
                String bookName = PATH.getBookNameNoQuotation(item.bookName);
                final ImageView imageView = (ImageView) view.findViewById(R.id
                        .book_list__clound_book_item_view__book_icon);
                // Cache key and download target for the cover; for a book named Abc it is the
                // cover directory plus "Abc.jpg".
                final String coverPath = PATH.getCoverDir() + bookName + ".jpg";
                // The default channel cover's width and height set the size used for both the
                // cache lookup and the download.
                Bitmap defaultBm = VolleyLoader.getInstance().get(ActivityBookListAddBook.this, R
                        .drawable.booklist_channel_cover);
                int w = defaultBm.getWidth();
                int h = defaultBm.getHeight();
                final Bitmap cache = VolleyLoader.getInstance().getCachedBitmap(coverPath, w, h);
                final DrawableCover cover;
                // A recycled ImageView keeps its DrawableCover. mCoverPath is overwritten below so
                // that callbacks still pending for the row's previous book fail the key comparison
                // and are dropped.
                if (imageView.getDrawable() != null && imageView
                        .getDrawable() instanceof DrawableCover) {
                    cover = (DrawableCover) imageView.getDrawable();
                } else {
                    cover = new DrawableCover(ActivityBookListAddBook.this, null, defaultBm, null,
                            item.cover);
                    imageView.setImageDrawable(cover);
                }
                cover.mCoverPath = coverPath;
                // On a cache miss the cover animation is reset and the image is fetched from
                // URL_COVER_DOWNLOAD plus the book id with the common URL parameters; rows without
                // a book id keep the default bitmap.
                if (BitmapUtil.isEmpty(cache)) {
                    cover.resetAnim(imageView);
                    String bookId = item.bookId;
                    if (!StringUtil.isEmpty(bookId)) {
                        String coverUrl = URL.URL_COVER_DOWNLOAD + bookId;
                        coverUrl = URL.appendURLParam(coverUrl);
                        VolleyLoader.getInstance().get(coverUrl, cover.mCoverPath, new ImageListener
                                () {
                            @Override
                            public void onErrorResponse(ErrorVolley error) {
                                // A null error is ignored. A key that still matches swaps in the
                                // generic default cover, and a mismatch means the row now shows
                                // another book.
                                if (error == null) {
                                    return;
                                }
                                if (error.mCacheKey.equals(cover.mCoverPath)) {
                                    Bitmap bitmap = VolleyLoader.getInstance()
                                            .get(ActivityBookListAddBook.this, R.drawable
                                                    .book_cover_default);
                                    cover.resetDefaultBitmap(bitmap);
                                    cover.invalidateSelf();
                                }
                            }

                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                // Empty bitmaps are ignored, and the same key check keeps a late
                                // response off a recycled row.
                                if (BitmapUtil.isEmpty(response.mBitmap)) {
                                    return;
                                }
                                if (response.mCacheKey.equals(cover.mCoverPath)) {
                                    cover.setCoverAnim(response.mBitmap, imageView);
                                    cover.invalidateSelf();
                                }
                            }
                        }, w, h);
                    }
                } else {
                    // A cache hit draws the cover at once, without a request.
                    cover.setCover(cache);
                    cover.invalidateSelf();
                }
                TextView nameView = (TextView) root.findViewById(R.id
                        .book_list__clound_book_item_view__book_name);
                nameView.setText(bookName);
                TextView authorView = (TextView) root.findViewById(R.id
                        .book_list__clound_book_item_view__author);
                authorView.setText(item.author);
                View addView = view.findViewById(R.id.book_list__clound_book_item_view__add);
                View deleteView = view.findViewById(R.id.book_list__clound_book_item_view__delete);
                // In pick mode a tap returns the book, so neither button is shown.
                if (isFromSourcePick()) {
                    addView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                } else {
                    // Two framed red drawables are combined by getPressedStatesDrawable for the
                    // add button; the delete button gets a single grey frame.
                    RoundRectDrawable white = new RoundRectDrawable(0);
                    white.setFrameColor(Color.rgb(232, 85, 77));
                    white.setHasFrame(true);
                    RoundRectDrawable orange = new RoundRectDrawable(0);
                    orange.setFrameColor(Color.rgb(194, 68, 62));
                    orange.setHasFrame(true);
                    Drawable background = UiUtil.getPressedStatesDrawable(white, orange);
                    addView.setBackgroundDrawable(background);

                    RoundRectDrawable whiteDelete = new RoundRectDrawable(0);
                    whiteDelete.setFrameColor(Color.rgb(153, 153, 153));
                    whiteDelete.setHasFrame(true);
                    deleteView.setBackgroundDrawable(whiteDelete);
                    // Exactly one of add and delete is visible, matching whether the id is in
                    // selectedBookIds.
                    if (isSelected(item.bookId)) {
                        addView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
                        addView.setVisibility(View.VISIBLE);
                        deleteView.setVisibility(View.GONE);
                    }
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookPresenter item = (BookPresenter) adapter.getItem(position);
                // In pick mode pickBook returns the book with an empty cover URL and ends the
                // handler.
                if (item != null && pickBook(item.bookName, item.bookId, item.author, "")) {
                    return;
                }
                // Selecting is refused once bookCount reaches 300, but deselecting always works.
                // For example, a list with 299 books can take one more, reaching 300, and the next
                // selection shows the limit toast.
                if (item != null && !isSelected(item.bookId) && bookCount >= 300) {
                    APP.showToast(APP.getString(R.string.booklist_most_add_book_numbers));
                    return;
                }
                View addView = view.findViewById(R.id.book_list__clound_book_item_view__add);
                View deleteView = view.findViewById(R.id.book_list__clound_book_item_view__delete);
                // Toggles the selection and bookCount and flips the tapped row's buttons directly,
                // without notifying the adapter. It logs bookPlus_search with tg 0 for a removal
                // and 1 for an add.
                if (item != null) {
                    if (isSelected(item.bookId)) {
                        ArrayMap<String, String> values = new ArrayMap<>();
                        values.put("tg", "0");
                        values.put("page", "2");
                        BEvent.event("bookPlus_search", values);
                        deselectBook(item.bookId);
                        bookCount--;
                        addView.setVisibility(View.VISIBLE);
                        deleteView.setVisibility(View.GONE);
                    } else {
                        ArrayMap<String, String> values = new ArrayMap<>();
                        values.put("tg", "1");
                        values.put("page", "2");
                        BEvent.event("bookPlus_search", values);
                        selectBook(item.bookId);
                        bookCount++;
                        addView.setVisibility(View.GONE);
                        deleteView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Starts from an empty list before requesting the first page.
        bookList.clear();
        refreshBooks();
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            private int lastVisible;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // visibleItemCount includes the footer, so one extra is subtracted to land on the
                // last data row. With first 0, 11 visible and 10 books, lastVisible is 9, which
                // equals getCount() - 1.
                lastVisible = firstVisibleItem + visibleItemCount - 1 - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView p1, int p2) {
                LOG.I("LOG", "onScrollStateChanged:" + p2);
                if (p2 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling stops on the last row, the footer is
                    // still attached (more pages remain), no request is running, and the reconnect
                    // row is hidden; after a failure a retry needs a tap.
                    if (lastVisible == adapter.getCount() - 1) {
                        if (listView.getFooterViewsCount() > 0 && !isLoading && reConnectView
                                .getVisibility() == View.GONE) {
                            isLoading = true;
                            refreshBooks();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the loading row and requests page pageIndex. Both outcomes clear isLoading and hide
     * the progress dialog; success hands the page to onBooksLoaded.
     */
    private void refreshBooks() {
        showLoading();
        CloudNoteManager.getInstance()
                .loadBooks(new BookPageCallback<BookPresenter>() {
                    @Override
                    public void onSuccess(int page, List<BookPresenter>
                            list, int totalPage, final int
                                                  total) {
                        onBooksLoaded(list, totalPage, total);
                        isLoading = false;
                        APP.hideProgressDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        isLoading = false;
                        APP.showToast(R.string.tip_net_error);
                        showLoadFailed();
                        APP.hideProgressDialog();
                    }
                }, pageIndex);
    }

    private void onBooksLoaded(final List<BookPresenter> books, final int
            totalPage, final int total) {
        // View and list changes run as a Runnable posted to the activity handler.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The title count shows the server's total, not the number of rows loaded.
                countView.setText(String.format(getResources().getString(R.string
                        .book_list__general_title__book_count), total));
                // The empty view appears only when both this page and the adapter are empty. An
                // empty later page falls through with size 0, still advances pageIndex, and may
                // remove the footer.
                if ((books == null || books.isEmpty()) && (adapter.getCount() == 0)) {
                    showEmptySearch();
                } else {
                    final int size = books == null ? 0 : books.size();
                    for (int i = 0; i < size; i++) {
                        final BookPresenter book = books.get(i);
                        // A book whose file exists gets status 4; otherwise it gets status 1 when
                        // its download is running, and any other status is left unchanged.
                        String bookPath = book.getFilePath();
                        if (FILE.isExist(bookPath)) {
                            book.status = 4;
                        } else {
                            DOWNLOAD_INFO info = DownloadManager2
                                    .getInstance().getDownloadInfo(bookPath);
                            if (info != null && info.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
                                book.status = 1;
                            }
                        }
                    }
                    // Compared before the increment. With totalPage 3, loading page 3 removes the
                    // footer and leaves pageIndex at 4, and scroll loading then stops because the
                    // footer count is zero.
                    if (pageIndex >= totalPage) {
                        removeFooter();
                    }
                    for (int j = 0; j < size; j++) {
                        bookList.add(books.get(j));
                    }
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        });
    }

    /**
     * Replaces the loading row with the reconnect row, posted to the handler like the success
     * path.
     */
    private void showLoadFailed() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                footerView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                reConnectView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs directly on the calling thread and undoes showLoadFailed.
     */
    private void showLoading() {
        footerView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        reConnectView.setVisibility(View.GONE);
    }

    /**
     * Returns right after removing, so the list is not iterated again after it changes, which
     * would throw ConcurrentModificationException.
     */
    private void removeFromSelection(String bookId) {
        for (String selectedBookId : selectedBookIds) {
            if (bookId.equals(selectedBookId)) {
                selectedBookIds.remove(selectedBookId);
                return;
            }
        }
    }

    private void removeFooter() {
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Sets a result only when something was selected and the source is SOURCE_TWO or SOURCE_THREE;
     * otherwise the result is left as it was.
     */
    private void setResultForAdded(boolean hasSelectedBooks) {
        if (hasSelectedBooks && fromSource == SOURCE_TWO) {
            setResult(4358);
        }
        if (hasSelectedBooks && fromSource == SOURCE_THREE) {
            setResult(4359);
        }
    }

    /**
     * A search panel opened from the input box (isSearching false) is closed and the cloud list
     * returns. Otherwise the screen is marked for saving and finished.
     */
    private void handleBack() {
        if (searchView.getVisibility() == View.VISIBLE && isSearching == false) {
            UiUtil.hideVirtualKeyboard(this, searchView.getInputView());
            searchView.setVisibility(View.GONE);
            cloudView.setVisibility(View.VISIBLE);
        } else {
            shouldSave = true;
            finish();
        }
    }

    public void selectBook(String bookId) {
        addToSelection(bookId);
    }

    /**
     * Returns true when it has handled the tap by returning the book, which happens only in pick
     * mode.
     */
    public boolean pickBook(String bookName, String bookId, String
            bookAuthor, String converUrl) {
        if (isFromSourcePick()) {
            returnBook(bookName, bookId, bookAuthor, converUrl);
            return true;
        }
        return false;
    }

    public void deselectBook(String bookId) {
        removeFromSelection(bookId);
    }

    /**
     * The add-books menu is inflated only outside pick mode, because its item triggers the save.
     * The trends view is added to the toolbar and registered with FloatingViewManager.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(bookListName);
        mToolbar.setTitleTextColor(Color.rgb(230, 86, 78));
        if (!isFromSourcePick()) {
            mToolbar.inflateMenu(R.menu.menu_booklist_addbook);
        }
        trendsView = new PlayTrendsView(this);
        trendsView.setViewCustom(getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources()
                .getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        trendsView.setApplyTheme(false);
        trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        trendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(trendsView);
        FloatingViewManager.addView(trendsView);
    }

    public boolean isSelected(String bookId) {
        for (String selectedBookId : selectedBookIds) {
            if (bookId.equals(selectedBookId)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelectedBooks() {
        return selectedBookIds != null && selectedBookIds.size() > 0;
    }

    public boolean isFromSourcePick() {
        return fromSource == SOURCE_PICK;
    }

    public boolean isFromSourceTwo() {
        return fromSource == SOURCE_TWO;
    }

    @Override
    public boolean isSupportTranslucentBar() {
        return false;
    }

    /**
     * The save path runs only when shouldSave is set and fromSource is not 1, 2 or 3. It closes
     * and opens the book list by id after the request, whether it succeeds or fails. Every other
     * case uses closeWithAnimation.
     */
    @Override
    public void finish() {
        if (shouldSave && !isFromSourcePick() && !isFromSourceTwo() &&
                !isFromSourceThree()) {
            saveSelectedBooks(new BookListService.AddBookListener() {
                @Override
                public void onAddBookSuccess() {
                    ActivityBookListAddBook.super.finish();
                    BookListNavigator.navigate(ActivityBookListAddBook.this, bookListId + "");
                }

                @Override
                public void onAddBookError(int errorCode, String errorMsg) {
                    APP.showToast(errorMsg);
                    ActivityBookListAddBook.super.finish();
                    BookListNavigator.navigate(ActivityBookListAddBook.this, bookListId + "");
                }
            });
        } else {
            closeWithAnimation();
        }
    }

    public boolean isFromSourceThree() {
        return fromSource == SOURCE_THREE;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing list id gives 0, and a missing source gives SOURCE_NONE.
            this.bookListId = intent.getIntExtra(EXTRA_BOOK_LIST_ID, 0);
            this.bookListName = intent.getStringExtra(EXTRA_BOOK_LIST_NAME);
            bookCount = intent.getIntExtra(EXTRA_BOOK_LIST_BOOK_COUNT, 0);
            this.fromSource = intent.getIntExtra(EXTRA_FROM_SOURCE, SOURCE_NONE);
        }
        // A recreated activity takes the list id from the saved bundle written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            this.bookListId = savedInstanceState.getInt(EXTRA_BOOK_LIST_ID);
            this.bookListName = intent.getStringExtra(EXTRA_BOOK_LIST_NAME);
        }
        // A list id of 0 means no list was given, so the screen is finished.
        if (bookListId == 0) {
            finish();
        }
        setContentView(R.layout.book_list__add_book_view);
        cloudView = findViewById(R.id.book_list__add_book_view__cloud);
        searchView = (BookListSearchBookFrameLayout) findViewById(R.id
                .book_list__add_book_view__search);
        searchView.setup(bookListId, this);
        // The search panel is told the list's count only when a nonzero count was passed.
        if (bookCount != 0) {
            searchView.setBookListTotalCount(bookCount);
        }
        listView = (ListView) findViewById(R.id.book_list__add_book_view__cloud_book_list);
        emptyView = findViewById(R.id.book_list__add_book_view__empty);
        TextView title = (TextView) findViewById(R.id.common_left_title_tv);
        title.setText(R.string.book_list__cloud_book_shelf__title);
        countView = (TextView) findViewById(R.id.common_right_content_tv);
        View inputView = findViewById(R.id.book_list__add_book_view__input_view);
        RoundRectDrawable friends = new RoundRectDrawable(0);
        friends.setFrameColor(Color.rgb(204, 204, 204));
        friends.setHasFrame(true);
        // Opening search from the input box leaves isSearching false, so back returns to the cloud
        // list.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                searchView.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.GONE);
                UiUtil.requestVirtualKeyboard(ActivityBookListAddBook.this, searchView
                        .getInputView());
            }
        });
        inputView.setBackgroundDrawable(friends);
        // Must be set before setupBookList, which requests this page.
        pageIndex = 1;
        setupBookList();
    }

    @Override
    public void onNavigationClick(View view) {
        handleBack();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the id and name under the same keys the intent uses.
        outState.putInt(EXTRA_BOOK_LIST_ID, bookListId);
        outState.putString(EXTRA_BOOK_LIST_NAME, bookListName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Logs the number selected and which panel is showing: page 1 for search, 2 for the cloud
        // list.
        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("num", selectedBookIds.size() + "");
        if (searchView.getVisibility() == View.VISIBLE) {
            values.put("page", "1");
        } else {
            values.put("page", "2");
        }
        BEvent.event("bookPlus_submit", values);
        // Captured before saving because the success callback clears the selection. After
        // clearing, finish calls saveSelectedBooks again, which sees an empty list and succeeds at
        // once without a second request, then closes and navigates. On error only a toast appears,
        // and the screen and selection stay.
        final boolean hasSelectedBooks = hasSelectedBooks();
        saveSelectedBooks(new BookListService.AddBookListener() {
            @Override
            public void onAddBookSuccess() {
                setResultForAdded(hasSelectedBooks);
                selectedBookIds.clear();
                shouldSave = true;
                finish();
            }

            @Override
            public void onAddBookError(int errorCode, String errorMsg) {
                APP.showToast(errorMsg);
            }
        });
        return super.onToolMenuItemClick(item);
    }
}
