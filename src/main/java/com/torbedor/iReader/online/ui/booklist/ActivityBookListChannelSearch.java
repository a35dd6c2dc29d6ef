/*
 * Runs a search screen for book lists: typing in the input switches a shared list between saved
 * search history (empty input) and local plus remote suggestions (non-empty input), and submitting
 * a query pages through results into a second list. A query reaches startSearch from the keyboard
 * search action, the search button, a tapped history or suggestion row, or the error refresh
 * button. startSearch resets the paging state, shows the loading layout and calls requestBooks.
 * Scrolling to the end of the results or tapping the reconnect footer loads the next page. Service
 * callbacks are posted to the main-thread handler and dropped when their keyword or page no longer
 * matches the current search, so keyword, page, hasMore, loading and the bookList/bookIds pair
 * form the shared state. onCreate must create the handler and adapters before initViews binds the
 * listeners that use them.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.RoundRectDrawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import w7.SuggestItem;

import service.BookListService;
import x7.BookListResponse;

import z7.BookListItem;
import z7.SearchSuggestAdapter;

import navigation.BookListNavigator;
import ia.BitmapUtil;

/**
 * Screen that owns the search input, the history/suggestion list and the paged result list, and
 * keeps the paging state that the service callbacks check before they touch the views.
 */
public class ActivityBookListChannelSearch extends ActivityBase {
    /**
     * 加载状态
     */
    public static final int STATE_LOADING = 0;
    /**
     * 错误状态
     */
    public static final int STATE_ERROR = 1;
    /**
     * 搜索结果状态
     */
    public static final int STATE_RESULT = 2;
    /**
     * 空状态
     */
    public static final int STATE_EMPTY = 3;
    /**
     * 默认联想列表状态
     */
    public static final int STATE_SUGGEST = 4;
    /**
     * 历史列表状态
     */
    public static final int STATE_HISTORY = 5;
    /**
     * Number of results asked for in each page request; the server's page count decides whether
     * more pages follow.
     */
    public static final int PAGE_SIZE = 20;
    public View errorView;
    public View emptyView;
    public View searchTitleView;
    public TextView clearHistoryView;
    public ListView resultList;
    public ListView suggestList;
    public View resultRoot;
    public View clearView;
    /**
     * Query of the search in progress, already trimmed; each response is compared with it so
     * replies to an older query are ignored.
     */
    public String keyword = "";
    /**
     * Main-looper handler created in onCreate; every service callback posts its view updates
     * through it so they run on the UI thread.
     */
    public Handler handler = null;
    public View refreshView;
    /**
     * Adapter for the result list; onCreate assigns a fresh instance before initViews binds it to
     * resultList.
     */
    public BaseAdapter bookAdapter = new BookListAdapter();
    public EditText searchInput = null;
    public AnimationDrawable loadingAnimation = null;
    public View footerView = null;
    /**
     * Results in display order; bookIds holds the same ids so a book that appears on two pages is
     * added only once.
     */
    public ArrayList<BookListItem> bookList = new ArrayList<BookListItem>();
    public HashSet<String> bookIds = new HashSet<String>();
    /**
     * Number of the last page applied, 0 before any result; requests ask for page + 1 and
     * callbacks check for that same number.
     */
    public int page = 0;
    public boolean hasMore = true;
    /**
     * True while a page request is in flight, so onScroll does not start a second request for the
     * same page.
     */
    public boolean loading = false;
    /**
     * Row last opened; onActivityResult writes the returned counts back into this entry.
     */
    public int clickedPosition;
    public LinearLayout reconnectLayout;
    public SearchSuggestAdapter suggestAdapter;
    /**
     * Type sent with the search request; the refresh button reuses it to repeat the same search.
     */
    public int searchType = 0;
    public final HistoryAdapter historyAdapter = new HistoryAdapter();
    /**
     * Copy of the saved history shown by HistoryAdapter; it is fetched again from the service
     * after each clear or delete.
     */
    public LinkedList<String> historyList = new LinkedList<String>();
    /**
     * Source tag reported with the search event; searchKeyword sets the typed-query tag and a
     * tapped history or suggestion row sets its own before startSearch runs.
     */
    public String searchSource = "sousuoci";

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True only when the last row, which is the footer, is on screen: with 20 books plus
            // the footer, first visible 16 plus 5 visible equals total 21.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                // After a failed or empty page the reconnect view is visible, so automatic loading
                // stops until the user taps it.
                if (hasMore && !loading && reconnectLayout.getVisibility() == View.GONE) {
                    // Moves the selection to the last visible row before the next page starts
                    // loading.
                    resultList.setSelection(resultList.getLastVisiblePosition());
                    loadNextPage();
                }
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the reconnect view retries the page that failed, since page was not
            // advanced.
            if (v == reconnectLayout) {
                loadNextPage();
            }
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Returns until initViews has found the clear button, because the branches below use
            // views bound there.
            if (clearView == null) {
                return;
            }

            // Clears the suggestion adapter on every edit so rows from the previous text never
            // show next to the new ones.
            if (suggestAdapter != null) {
                suggestAdapter.reset();
            }

            // Empty input shows the history list and hides the clear button.
            if (s.length() == 0) {
                suggestList.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
                clearView.setVisibility(View.INVISIBLE);
                showState(STATE_HISTORY);
                // isShown is false when the list or an ancestor is hidden, so the clear-history
                // button appears only when history is actually on screen.
                if (suggestList.isShown()) {
                    clearHistoryView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    clearHistoryView.setVisibility(View.GONE);
                }
            } else {
                clearHistoryView.setVisibility(View.GONE);
                suggestList.setAdapter(suggestAdapter);
                // Local suggestions are history entries that the service matches against the
                // current text; remote ones are added later by the callback.
                suggestAdapter.setLocalSuggestions(searchInput.getText().toString(),
                        BookListService.getInstance().matchHistory(s.toString()));
                // Remote suggestions are requested only while the input has focus, so text set
                // from code while focus is elsewhere does not bring the suggestion list back.
                if (searchInput.isFocused()) {
                    showState(STATE_SUGGEST);
                    BookListService.getInstance().searchSuggest(s.toString(), new BookListService.SuggestCallback() {
                        @Override
                        public void onSuggest(final String keyword, final SuggestItem[] suggestItems) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops late replies: type "ab" then "abc", and the reply for
                                    // "ab" no longer matches the input and is ignored; the
                                    // comparison ignores case.
                                    if (keyword.equalsIgnoreCase(searchInput.getText().toString())) {
                                        suggestAdapter.setRemoteSuggestions(keyword, suggestItems);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }
                    });
                }
                clearView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Cached child views of one result row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder {
        /**
         * 头像背景
         */
        public ImageView picBg;
        public View titleLayout;
        /**
         * 榜单名称
         */
        public TextView titleName;
        /**
         * 更多
         */
        public TextView titleMore;
        /**
         * 书单头像控件
         */
        public BookListChannelIconView bookIcon;
        /**
         * 书单文字描述控件
         */
        public BookListItemTextView itemText;
        /**
         * 书单条目
         */
        public BookListItem book;

        /**
         * Cache key of the icon requested for this row; the image callback compares against it so
         * a recycled row does not get another book's icon.
         */
        public String iconPath;
    }

    /**
     * Switches the result area, error view, empty view, title bar and suggestion list for one
     * screen state; the suggestion and history states change only some of these views and leave
     * the rest as they were.
     */
    private void showState(int state) {
        switch (state) {
            case STATE_LOADING: {
                // Closes the keyboard when a search starts so the result list is not covered.
                UiUtil.hideVirtualKeyboard(this, searchInput);
                resultRoot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                searchTitleView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                suggestList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            break;

            case STATE_ERROR: {
                resultRoot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                searchTitleView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            break;

            case STATE_RESULT: {
                resultRoot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                searchTitleView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);
                suggestList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            break;

            case STATE_EMPTY: {
                resultRoot.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                searchTitleView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
            }
            break;

            case STATE_SUGGEST: {
                resultRoot.setVisibility(View.GONE);
                suggestList.setVisibility(View.VISIBLE);
            }
            break;
            case STATE_HISTORY: {
                resultRoot.setVisibility(View.VISIBLE);
                // With results already loaded, clearing the input hides the suggestion list and
                // the previous results show again; with none, the history list stays visible.
                if (bookList != null && bookList.size() > 0) {
                    suggestList.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    private void exitSearch() {
        finish();
    }

    /**
     * Requests page + 1 of the current keyword; both callbacks run on the main thread through
     * handler and give up when keyword or page no longer match.
     */
    private void requestBooks() {
        loading = true;
        BookListService.getInstance().searchBooks(keyword, searchType, page + 1, PAGE_SIZE, new BookListService.BookCallback() {
            @Override
            public void onSuccess(final String keyword, final int page, final BookListResponse<BookListItem[]> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for a query that has since been replaced is dropped.
                        if (!ActivityBookListChannelSearch.this.keyword.equals(keyword)) {
                            return;
                        }

                        // A reply for any page other than the one awaited is dropped, e.g. a reply
                        // for page 3 while page is 1 and page 2 is expected.
                        if (ActivityBookListChannelSearch.this.page + 1 != page) {
                            return;
                        }

                        loading = false;
                        loadingAnimation.stop();

                        // No data on the first page means no results at all, so the count shows 0
                        // and the empty view appears; on a later page only the reconnect footer is
                        // shown.
                        if (response == null || response.data.length == 0) {
                            if (ActivityBookListChannelSearch.this.page == 0) {
                                TextView titleCount = (TextView) searchTitleView.findViewById(R.id.common_right_content_tv);
                                titleCount.setText(String.format(getString(R.string.booklist_search_title_count), 0));
                                showState(STATE_EMPTY);
                            } else {
                                showReconnectView();

                            }
                            return;
                        }
                        TextView titleCount = (TextView) searchTitleView.findViewById(R.id.common_right_content_tv);
                        titleCount.setText(String.format(getString(R.string.booklist_search_title_count), response.total));

                        showState(STATE_RESULT);

                        // page is taken from the response, so the next request asks for the page
                        // after it; hasMore is true while page 2 of 5 is shown and false at page 5
                        // of 5.
                        ActivityBookListChannelSearch.this.page = response.page;
                        ActivityBookListChannelSearch.this.hasMore = response.page < response.pageCount;

                        // Books whose id was already added are skipped, which keeps bookList and
                        // bookIds the same size.
                        for (BookListItem book : response.data) {
                            if (!bookIds.contains(book.id)) {
                                bookIds.add(book.id);
                                bookList.add(book);
                            }
                        }
                        // The footer is hidden after the last page; startSearch makes it visible
                        // again for the next query.
                        if (!hasMore) {
                            footerView.setVisibility(View.GONE);
                        }

                        bookAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(final String keyword, final int page) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityBookListChannelSearch.this.keyword.equals(keyword)) {
                            return;
                        }

                        if (ActivityBookListChannelSearch.this.page + 1 != page) {
                            return;
                        }

                        loading = false;
                        showReconnectView();
                        if (ActivityBookListChannelSearch.this.page == 0) {
                            showState(STATE_ERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds and wires every view. The footer, its animation and its reconnect view are created
     * before the result list uses them, and historyList is loaded before any history row is drawn.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        clearView = findViewById(R.id.book_list__search_book_result_view__clear_view);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // Footer inflated without a parent because ListView adds it as a footer row itself.
        footerView = LayoutInflater.from(this).inflate(R.layout.online_loading_prompt_view, null);
        // Background of the footer image, started and stopped by showLoadingFooter and
        // showReconnectView.
        loadingAnimation = (AnimationDrawable) footerView.findViewById(R.id.online_loading_prompt_view__image)
                .getBackground();

        reconnectLayout = (LinearLayout) footerView.findViewById(R.id.reConnection);
        reconnectLayout.setOnClickListener(clickListener);

        searchInput = (EditText) findViewById(R.id.book_list__search_book_result_view__input_view);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword(searchInput.getText().toString());
                    return true;
                }

                return false;
            }
        });

        View searchView = findViewById(R.id.book_list__search_book_result_view__search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = searchInput.getText().toString();
                searchKeyword(query);
            }
        });

        searchTitleView = findViewById(R.id.book_list__search_book_result_view__search_title);
        TextView leftTitle = (TextView) searchTitleView.findViewById(R.id.common_left_title_tv);
        leftTitle.setText(R.string.book_list__search_book__result_title);

        resultRoot = findViewById(R.id.book_list__search_book_result_view__result_root);

        resultList = (ListView) findViewById(R.id.book_list__search_book_result_view__list);
        // The scroll listener is handed to APP together with the list instead of being set
        // directly.
        APP.setPauseOnScrollListener(resultList, scrollListener);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        resultList.addFooterView(footerView);
        resultList.setAdapter(bookAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= resultList.getAdapter().getCount()) {
                }
            }
        });

        historyList = BookListService.getInstance().getHistory();

        suggestList = (ListView) findViewById(R.id.book_list__search_book_result_view__suggest_list);

        suggestList.setAdapter(historyAdapter);

        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row tag holds the query text; HistoryAdapter stores each entry there.
                String query = (String) view.getTag();
                if (!TextUtils.isEmpty(query)) {
                    // A history row reports the history source tag and type 0; a SuggestItem from
                    // the suggestion adapter replaces both with its own search type and the
                    // suggestion tag.
                    searchSource = "lishici";
                    int type = 0;
                    if (suggestList.getAdapter() == suggestAdapter) {
                        Object suggestItem = suggestAdapter.getItem(position);
                        if (suggestItem instanceof SuggestItem) {
                            type = ((SuggestItem) suggestItem).searchType;
                            searchSource = "houxuanci";
                        }
                    }
                    // setText runs the text watcher, which may show the suggestion list;
                    // startSearch then runs and its loading state hides that list again.
                    searchInput.setText(query);
                    // Puts the cursor after the inserted query.
                    searchInput.setSelection(query.length());
                    startSearch((String) view.getTag(), type);
                }
            }
        });
        clearHistoryView = (TextView) findViewById(R.id.searching_view__clear_history_view);
        // Framed backgrounds for the normal and pressed states of the clear-history button,
        // combined into one state drawable.
        RoundRectDrawable d = new RoundRectDrawable(0);
        d.setHasFrame(true);
        d.setFrameColor(getResources().getColor(R.color.color_common_text_accent));
        RoundRectDrawable pd = new RoundRectDrawable(0);
        pd.setHasFrame(true);
        pd.setFrameColor(getResources().getColor(R.color.color_common_text_accent_pressed));
        clearHistoryView.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(d, pd));
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookListService.getInstance().clearHistory();
                // The list is fetched again after clearing, and the button stays visible only if
                // the service still returns entries; the clear event is sent only when the history
                // is empty.
                historyList = BookListService.getInstance().getHistory();
                historyAdapter.notifyDataSetChanged();
                if (historyList.size() > 0) {
                    clearHistoryView.setVisibility(View.VISIBLE);
                } else {
                    clearHistoryView.setVisibility(View.GONE);
                    BEvent.event("bklist_historyClear");
                }

            }
        });
        // Starting visibility of the clear-history button, matching the history loaded above.
        if (historyList.size() > 0) {
            clearHistoryView.setVisibility(View.VISIBLE);
        } else {
            clearHistoryView.setVisibility(View.GONE);
        }

        errorView = findViewById(R.id.book_list__search_book_result_view__error);
        refreshView = errorView.findViewById(R.id.online_general_error_view__refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the current search from page 1, since startSearch resets the paging
                // state.
                startSearch(keyword, searchType);
            }
        });

        emptyView = findViewById(R.id.book_list__search_book_result_view__empty);
    }

    /**
     * Stops the footer animation, hides the loading row and shows the reconnect view; it is posted
     * through handler so callers on any thread can use it.
     */
    private void showReconnectView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.stop();
                footerView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opposite of showReconnectView: starts the animation, shows the loading row and hides the
     * reconnect view.
     */
    private void showLoadingFooter() {
        // 显示下部加载更多的提示
        loadingAnimation.start();
        footerView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        reconnectLayout.setVisibility(View.GONE);
    }

    /**
     * Empties the result list and its id set and resets paging, so the next request asks for page
     * 1.
     */
    private void resetSearchState() {
        bookList.clear();
        bookIds.clear();
        page = 0;
        hasMore = true;
        loading = false;
    }

    private void loadNextPage() {
        showLoadingFooter();
        requestBooks();
    }

    /**
     * Typed queries report the typed-query source tag and always use search type 0.
     */
    private void searchKeyword(String query) {
        searchSource = "sousuoci";
        startSearch(query, 0);
    }

    /**
     * Validates and trims the query, resets the state, shows loading, requests page 1, saves the
     * query to history and logs an event with the source tag and word.
     */
    private void startSearch(String query, int searchType) {
        if (query == null) {
            APP.showToast(getString(R.string.book_list_general__input_null));
            return;
        }

        // Leading and trailing spaces are removed, so "  abc " searches "abc" and a query of only
        // spaces shows the empty-input toast.
        query = query.trim();
        if (TextUtils.isEmpty(query)) {
            APP.showToast(getString(R.string.book_list_general__input_null));
            return;
        }

        resetSearchState();
        this.keyword = query;
        this.searchType = searchType;
        // The footer may have been hidden by the previous search's last page, so it is shown
        // again.
        footerView.setVisibility(View.VISIBLE);
        showState(STATE_LOADING);
        // Refreshes the list right after the reset so rows from the old query disappear before the
        // new page arrives.
        bookAdapter.notifyDataSetChanged();

        showLoadingFooter();
        requestBooks();
        // 保存历史
        BookListService.getInstance().saveHistory(query);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("src", searchSource);
        params.put("word", query);
        BEvent.event("bklist_searchSrc", params);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.book_list_channel_search_title);
    }

    @Override
    public void finish() {
        super.finish();
        // Passes 0 for both transition animations after the screen finishes.
        Util.overridePendingTransition(this, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for this request code that carry data are handled; a missing "collect" or
        // "doLike" extra reads as -1 and leaves that count unchanged.
        if (requestCode == 4353 && data != null) {
            int collectCount = data.getIntExtra("collect", -1);
            int likeCount = data.getIntExtra("doLike", -1);
            // clickedPosition may point past the end if the list was reset or shortened, so the
            // update is skipped.
            if (bookList == null || bookList.size() <= clickedPosition) {
                return;
            }
            BookListItem book = (BookListItem) bookList.get(clickedPosition);

            if (book == null || bookAdapter == null) {
                return;
            }

            if (collectCount != -1) {
                book.collectCount = collectCount;
            }

            if (likeCount != -1) {
                book.likeCount = likeCount;
            }

            bookAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        exitSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler on the main looper, created before initViews because the listeners bound there
        // post to it.
        handler = new Handler(Looper.getMainLooper());

        bookAdapter = new BookListAdapter();

        suggestAdapter = new SearchSuggestAdapter(this);

        setContentView(R.layout.book_list_channel_search_view);

        // Sets the window background on the first child of the decor view; any Throwable is
        // swallowed so the screen still opens without it.
        try{
            ViewGroup group = (ViewGroup) getWindow().getDecorView();
            View view = group.getChildAt(0);
            view.setBackgroundResource(R.drawable.drawable_common_window_background);
        }catch (Throwable e){

        }
        initViews();
    }

    @Override
    public void onNavigationClick(View v) {
        exitSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Adapter over bookList; the footer is not counted here because ListView adds it separately.
     */
    public class BookListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bookList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            if (position >= bookList.size()) {
                return null;
            }

            return bookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Binds the book at this position, creating a ViewHolder only when no recycled view is
            // given.
            final BookListItem item = bookList.get(position);
            View view = null;
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(ActivityBookListChannelSearch.this, R.layout.booklist_channel_item, null);
                holder.picBg = (ImageView) view.findViewById(R.id.booklist_pic_bg);
                holder.titleLayout = view.findViewById(R.id.booklist_title_ll);
                holder.titleName = (TextView) view.findViewById(R.id.booklist_title_name);
                holder.titleMore = (TextView) view.findViewById(R.id.booklist_title_more);
                holder.bookIcon = (BookListChannelIconView) view.findViewById(R.id.booklist_pic);
                holder.itemText = (BookListItemTextView) view.findViewById(R.id.booklist_item_textview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.book = item;
            // The title bar in the row layout is never used in search results.
            holder.titleLayout.setVisibility(View.GONE);
            // Icon background chosen by row position from ActivityBookListChannel.
            int index = ActivityBookListChannel.getIconBackground(position);
            holder.picBg.setImageResource(index);

            // Cache key derived from the icon URL; it is kept in the holder for the check in
            // onResponse.
            holder.iconPath = FileDownloadConfig.getDownloadFullIconPathHashCode(item.iconUrl);

            Bitmap bmp = VolleyLoader.getInstance().getCachedBitmap(holder.iconPath,
                    ActivityBookListChannel.THUMB_WIDTH, ActivityBookListChannel.THUMB_HEIGHT);
            // A cached bitmap of thumbnail size is shown at once; otherwise the icon is cleared
            // and loaded asynchronously.
            if (BitmapUtil.isInvalid(bmp)) {
                holder.bookIcon.resetBitmap();
                VolleyLoader.getInstance().get(item.iconUrl, holder.iconPath,
                        new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley error) {

                            }

                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                // Ignores bitmaps that are invalid or belong to a key the row no
                                // longer shows, e.g. after it was recycled for another book.
                                if (BitmapUtil.isInvalid(response.mBitmap) ||
                                        !response.mCacheKey.equals(holder.iconPath)) {
                                    return;
                                }
                                holder.bookIcon.setBitmapAnim(response.mBitmap);
                                holder.bookIcon.postInvalidate();

                            }
                        }, ActivityBookListChannel.THUMB_WIDTH, ActivityBookListChannel.THUMB_HEIGHT);
            } else {
                holder.bookIcon.setBitmap(bmp);
            }

            // Tag, book count and level are shown with a fixed label or suffix; the counts are
            // shown as numbers.
            holder.itemText.setText(item.name, item.author, "标签：" + item.tag,
                    item.description, item.bookCount + "本", "LV" + item.level,
                    String.valueOf(item.collectCount), String.valueOf(item.likeCount));

            // The listener is set again on every bind so it captures the current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    try {
                        // Recorded before opening the book list so the counts returned in
                        // onActivityResult go to this row.
                        clickedPosition = position;
                        BookListNavigator.openBookList(ActivityBookListChannelSearch.this, holder.book.id);
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("pos", String.valueOf(position));
                        params.put("bklist", holder.book.id);
                        BEvent.event("searchresult_view", params);
                    } catch (Exception e) {

                    }
                }
            });

            return view;
        }
    }

    /**
     * Adapter over historyList, used by the suggestion list whenever the input is empty.
     */
    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every history row has id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ActivityBookListChannelSearch.this, R.layout.searching_view__content_item_view, null);
            }
            TextView suggestWord = (TextView) convertView.findViewById(R.id.searching_view__content_item_view__title);
            suggestWord.setText(historyList.get(position));
            suggestWord.setCompoundDrawablesWithIntrinsicBounds(ActivityBookListChannelSearch.this.getResources().getDrawable(R.drawable.searching_view__content_item_view__history_icon), null, null, null);
            ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.searching_view__content_item_view__delete);
            deleteImageView.setVisibility(View.VISIBLE);
            // The delete button's tag is reset on each bind, so a recycled row deletes the entry
            // it currently shows.
            deleteImageView.setTag(position);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Removes the entry by index, then reloads the list and updates the
                    // clear-history button.
                    BookListService.getInstance().removeHistory(position);
                    historyList = BookListService.getInstance().getHistory();
                    if (historyList.size() > 0) {
                        clearHistoryView.setVisibility(View.VISIBLE);
                    } else {
                        clearHistoryView.setVisibility(View.GONE);
                    }
                    HistoryAdapter.this.notifyDataSetChanged();
                }
            });
            String key = historyList.get(position);
            // The row is tagged with its query text, which the suggestion list's click listener
            // reads as the query.
            convertView.setTag(key);
            return convertView;
        }
    }
}
