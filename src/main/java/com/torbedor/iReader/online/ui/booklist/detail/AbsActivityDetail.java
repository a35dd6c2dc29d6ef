/*
 * Drives a book list's detail page and leaves data loading, click handling and the request type to
 * subclasses. onCreate runs setupPage, which calls the subclass's initData, binds the shared list
 * and supplementary-book ("replenish") views, wires the no-network view, and then either shows
 * that view or calls loadData. Paging state (pageIndex, hasMore, loading, loadedCount, totalCount)
 * is shared by loadMoreListener, appendBooks and onItemsLoaded, and network callbacks post their
 * UI changes back to the main thread. When the last page is reached, or a page comes back empty,
 * showReplenishBooks attaches the replenish section as a list footer. Sharing and opening the
 * add-book screen are gated by checks on detailBean.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import booklist.BookListAdapter;
import booklist.BookListApi;
import booklist.BookListParser;
import booklist.ReplenishAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.ListLayoutView;

import http.HttpEventListener;

import share.ShareCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsActivityDetail extends ActivityBase {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_EDIT = 2;
    /**
     * Cap checked by isBookListFull against the list's total book count: a list holding 300 or
     * more books refuses further additions.
     */
    public static final int MAX_BOOK_COUNT = 300;
    public static final String CAN_SHARE_KEY = "canShare";
    /**
     * Next page to request. It starts at 1, is advanced only by appendBooks after a page reaches
     * the adapter, and is reset to 1 by reload.
     */
    public int pageIndex = 1;
    public boolean hasMore = true;
    public ListLayoutView replenishListView;
    public View headerView;
    public TextView titleTv;
    public TextView emptyTv;
    public ViewLoadMore listView;
    public String bookListId;

    public View replenishView;// 补书的父布局
    /**
     * Running total kept by onItemsLoaded and compared with totalCount. While totalCount is still
     * 0, the first loaded page already ends paging.
     */
    public int loadedCount = 0;
    public int totalCount;
    /**
     * Blocks overlapping page requests in loadMoreListener. It is set before each request and
     * cleared on the UI thread when a no-network, failure or data result arrives.
     */
    public boolean loading;
    public View noNetView;
    public View divideLine;
    public BookListApi bookListApi;
    public BookListAdapter replenishBookAdapter;
    public BeanDetail detailBean;// 一个详情的数据
    public TextView commentCountTv;
    public TextView descriptionTv;
    public TextView nameTv;
    public TextView hotTv;
    public TextView updateTimeTv;
    public TextView authorTv;
    public TextView likeTv;
    public TextView subtitleTv;
    public TextView countTv;
    public TextView rightContentTv;
    public LinearLayout replenishTitleLayout;
    public TextView leftTitleTv;
    public ViewCenterDrawableTV replenishDefaultView;// 补书默认界面
    public ViewCenterDrawableTV defaultView;
    public ReplenishAdapter replenishAdapter;// 补书适配器
    public RelativeLayout loadMoreLayout;// 补书加载更多
    public int unusedCount;

    // 书单条目 JSON 中的字段名
    public class UserItemKeys {
        public static final String NICK_NAME = "nick_name";
        public static final String RESERVED_KEY = "";
        public static final String NAME = "name";
        public static final String BOOK_ID = "book_id";
        public static final String AUTHOR = "author";
        public static final String LIKE_NUM = "like_num";
    }

    public class BookInfoKeys {
        public static final String LIKABLE = "likable";
        public static final String DESCRIPTION = "description";
        public static final String COVER = "cover";
        public static final String RESERVED_KEY = "";
        public static final String BOOK_TYPE = "book_type";
        public static final String SPARE_KEY = "";
        public static final String NAME = "name";
        public static final String LIKE = "like";
        public static final String COPYRIGHT = "copyright";
        public static final String AUTHOR = "author";
        public static final String READABLE = "readable";
        public static final String EXTRA_KEY = "";
        public static final String IS_REMOVED = "is_removed";
        public static final String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
    }

    // 书单相关的key
    public class BookListInfoKeys {
        public static final String UPDATE_TIME = "update_time";
        public static final String DESCRIPTION = "description";
        public static final String COMMENT_NUM = "comment_num";
        public static final String TOTAL = "total";
        public static final String USER_NICK = "user_nick";/* 名称 */
        public static final String CAN_ADD = "can_add";
        public static final String CREATE_TIME = "create_time";
        public static final String NAME = "name";
        public static final String IS_PUBLIC = "is_public";
        public static final String RESERVED_KEY = "";
        public static final String COUNT = "count";/* 书的本数 */
        public static final String LIKE = "like";/* 有赞次数 */
        public static final String USER_LEVEL = "user_level";
        /** 补充的书 */
        public static final String ADDITION_BOOKS = "addition_books";
        public static final String ADDITION_TOTAL = "total";
        public static final String BOOKS = "books";
        public static final String USER_NAME = "user_name";
        public static final String SPARE_KEY = "";
        public static final String TAGS = "tags";
        public static final String TYPE = "type";
        public static final String LIKABLE = "likable";
        public static final String FAVORITE_ABLE = "favorite_able";
        public static final String AVATAR = "avatar";
        public static final String STATUS = "status";
    }

    @SuppressLint("")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 4355 carries the comment count from the screen that was
        // opened. If the "commentCount" extra is absent, the current count is kept. Only the edit
        // subclass refreshes commentCountTv; other subclasses only update the bean.
        if (requestCode == 4355
                && data != null) {
            if (detailBean != null) {
                detailBean.mCommentNum = data.getIntExtra("commentCount", detailBean.mCommentNum);
                if (this instanceof ActivityDetailEdit) {
                    if (commentCountTv != null) {
                        commentCountTv.setText(detailBean.mCommentNum + "");
                    }
                }
            }
        }
    }

    public void appendBooks(final ArrayList<BeanDetailBook> books) {
        // Posts to the activity handler so the adapter changes on the main thread. pageIndex
        // advances only when replenishBookAdapter exists, so with no adapter the same page is
        // requested again next time.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (replenishBookAdapter != null) {
                    replenishBookAdapter.addData(books);
                    replenishBookAdapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPage is final and is also rerun by reload, so the whole page setup goes through
        // this one path.
        setupPage();
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    public abstract void handleClick(View v);

    public abstract void loadData();

    public abstract String getRequestType();

    /**
     * The share event is logged before the fast-click guard, so repeated taps are still counted.
     * Sharing is refused while the status is "check" or the list is not public. It then needs at
     * least one book, because the first book's cover becomes the share image.
     */
    public void shareBookList() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("", bookListId);
        map.put("pos", "bklist");
        BEvent.event("share", map);

        if (BookListUtil.isFastClick()) {
            return;
        }
        if (detailBean != null) {
            if ("check".equalsIgnoreCase(detailBean.mStatus)) {
                APP.showToast(R.string.booklist_detail_share_prompt);
                return;
            }
        }

        // 不是公开书单 不允许分享
        if (detailBean != null) {
            // The comparison ignores case, so "PUBLIC" also passes.
            if (!"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                APP.showToast(R.string.booklist_share_not_support);
                return;
            }
        }

        if (detailBean != null && detailBean.mDetailBookList != null && detailBean.mDetailBookList.size() > 0) {
            BeanDetailBook book = (BeanDetailBook) detailBean.mDetailBookList.get(0);
            if (book != null) {
                String url = URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId + "" + detailBean.mBeanUpdate.mId
                        + "&act=share";
                JSONObject jsonObject = BookListUtil.buildShareJson(

                        APP.getString(R.string.my_booklist_my) + "" + detailBean.mBeanUpdate.mName,
                        detailBean.mBeanUpdate.mDescription,
                        URL.appendURLParam(url),
                        book.mBookCoverUrl);

                ShareCallback callback = new ShareCallback();
                Share.getInstance().shareWeb(this, jsonObject, callback);
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }

        } else {
            // A detail that never loaded is reported as a network error. A loaded detail with no
            // books is reported as not shareable.
            if (detailBean == null) {
                APP.showToast(R.string.tip_net_error);
            } else if (detailBean.mDetailBookList == null || detailBean.mDetailBookList.size() == 0) {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        }

    }

    /**
     * 判断还能否添加书籍 同是也弹出提示
     *
     * @return true 已达上限，false 否则
     */
    public boolean isBookListFull(){
        // detailBean must be non-null; startAddBookActivity checks this before calling.
        // mDetailBookList is only tested for null, and the count compared is the server-side total
        // from mBeanUpdate, not the list size. For example, a total of 300 shows the toast and
        // returns true, while 299 returns false.
        if (detailBean.mDetailBookList != null) {
            int bookCount = detailBean.mBeanUpdate.getTotalBookCount();
            if (bookCount >= MAX_BOOK_COUNT) {
                APP.showToast(R.string.booklist_most_add_book_numbers);
                return true;
            }
        }
        return false;
    }

    public final void setupPage() {
        // bindViews must run before bindNoNetClick, because noNetView is assigned there.
        // checkNetwork runs last, so loadData starts with every view already bound.
        initData();
        bindViews();
        bindNoNetClick();
        checkNetwork();
    }

    public void bindViews() {
        // The list is cast to ViewLoadMore so that showReplenishBooks can call loadComplete,
        // addFooterView and setHasAddBooksFootView on it.
        listView = (ViewLoadMore) findViewById(R.id.listView_lv);
        // 补书
        replenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        rightContentTv = replenishView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        leftTitleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        divideLine = replenishView.findViewById(R.id.divide_line);
        replenishDefaultView = (ViewCenterDrawableTV) replenishView.findViewById(R.id.replenish_default_tv);// 补书默认
        leftTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = findViewById(R.id.booklist_channel_no_net);
        // Only the edit screen removes the title padding and shows the divider line.
        if (this instanceof ActivityDetailEdit) {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            divideLine.setVisibility(View.VISIBLE);
        }
    }

    public void bindNoNetClick() {
        noNetView.setOnClickListener(clickListener);
    }

    public void checkNetwork() {
        // A network type of -1 counts as offline. loadData is then skipped and the
        // onNetUnavailable hook runs instead.
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onNetUnavailable();
        } else {
            loadData();
        }
    }

    /**
     * Empty hook for subclasses that need to react when the page opens offline.
     */
    public void onNetUnavailable() {
    }

    /**
     * There are three cases. If replenish books exist, a ReplenishAdapter is built and the section
     * is added as a footer. If the detail exists but has no replenish books, only the edit screen
     * adds the section, showing its placeholder. If there is no detail, nothing is done.
     */
    public void showReplenishBooks() {
        // 补书显示
        if (detailBean != null && detailBean.mReplenishBookList != null && detailBean.mReplenishBookList.size() > 0) {
            replenishAdapter = new ReplenishAdapter(this, detailBean.mReplenishBookList,
                    bookListId, detailBean.mBeanUpdate.mName,
                    detailBean.mBeanUpdate.mCanAdd);
            replenishListView.setAdapter(replenishAdapter);
            replenishAdapter.notifyDataSetChanged();
            //判断是否有"更多"view
            int totalBooks = detailBean.mBeanUpdate.mTotalRepNum;
            // The server total decides whether the "more" row appears, not the number of books in
            // hand. For example, mTotalRepNum 5 adds a row labelled with 5, while 3 adds none.
            if (totalBooks > 3) {
                //当数量大于3的时候 要显示更多
                loadMoreLayout = addLoadMoreItem(replenishListView, totalBooks);
            }
            listView.loadComplete();
            replenishDefaultView.setVisibility(View.GONE);
            listView.addFooterView(replenishView);
            listView.setHasAddBooksFootView(true);
        } else {
            if (detailBean == null) {
                return;
            }
            if (this instanceof ActivityDetailEdit) {
                listView.loadComplete();
                replenishDefaultView.setVisibility(View.VISIBLE);
                listView.addFooterView(replenishView);
            }
        }
    }

    /**
     * The parameter listView shadows the field of the same name; the row is added to the ViewGroup
     * passed in. Its label is the load-more text formatted with bookSize by IMenu.file2ShelfHTML.
     * The row is full width and 45dp high. Clicks go through clickListener to handleClick, so the
     * subclass must tell this row apart by its view.
     */
    public RelativeLayout addLoadMoreItem(ViewGroup listView, int bookSize) {
        RelativeLayout loadMoreLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.booklist_detail_item_load_more, null);
        TextView clickLoadMoreTv = (TextView) loadMoreLayout.findViewById(R.id.click_load_more_tv);
        String desc = APP.getString(R.string.booklist_detail_load_more);
        String descStr = IMenu.file2ShelfHTML(desc, bookSize);
        clickLoadMoreTv.setText(descStr);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(APP.getAppContext(), 45));
        listView.addView(loadMoreLayout, params);
        loadMoreLayout.setOnClickListener(clickListener);
        return loadMoreLayout;
    }

    public abstract void initData();

    /**
     * Shared by the no-network view and the load-more row. Every click is forwarded to the
     * subclass's handleClick.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            handleClick(view);
        }
    };

    /**
     * 加载更多的观察者
     */
    public ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Nothing is requested once the last page is known or while a request is in flight.
            if (!hasMore) {
                return;
            }
            if (loading) {
                return;
            }
            loading = true;
            // The page index and the subclass's request type select what is fetched. The callback
            // can arrive off the main thread, so each UI change below is wrapped in runOnUiThread.
            bookListApi.requestBooks(bookListId, pageIndex, getRequestType(), new HttpEventListener() {
                @Override
                public void onHttpEvent(int event, Object obj) {
                    switch (event) {
                    case 0: { // 无网络
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setNoNet();
                                loading = false;
                            }
                        });
                    }
                        break;
                    case 5: { // 收到数据
                        // Failures go through onLoadFailed, which only clears loading. hasMore
                        // stays true, so the next load-more event retries the same page.
                        if (obj == null) {
                            onLoadFailed(AbsActivityDetail.this);
                            return;
                        }
                        String str = (String) obj;
                        try {
                            JSONObject json = new JSONObject(str);
                            JSONArray array = new JSONArray();
                            String errorMsg = "";
                            // getString and getJSONArray throw if "msg" or "body" is missing,
                            // which lands in the catch block as a failure. A non-empty msg is
                            // treated as a server error.
                            errorMsg = json.getString("msg");
                            array = json.getJSONArray("body");
                            if (!"".equalsIgnoreCase(errorMsg)) {
                                onLoadFailed(AbsActivityDetail.this);
                                return;
                            }
                            if (array == null) {
                                onLoadFailed(AbsActivityDetail.this);
                                return;
                            }
                            int length = array.length();
                            // An empty page ends paging and shows the replenish section, whatever
                            // loadedCount and totalCount say.
                            if (length == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hasMore = false;
                                        showReplenishBooks();
                                        loading = false;
                                    }
                                });
                                return;
                            }
                            /*-------------------加入adapter,刷新----------------------*/
                            final ArrayList<BeanDetailBook> arrayList = BookListParser.parseBooks(array);
                            if (arrayList != null && arrayList.size() > 0) {
                                appendBooks(arrayList);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onItemsLoaded(arrayList.size());
                                        loading = false;
                                    }
                                });
                            } else {
                                onLoadFailed(AbsActivityDetail.this);
                            }

                        } catch (Exception e) {
                            onLoadFailed(AbsActivityDetail.this);
                        }
                    }
                        break;
                    default:
                        break;
                    }

                }

            });

        }
    };

    /**
     * Resets all paging state, then reruns the full setup, which re-binds views and reloads from
     * page 1.
     */
    public void reload() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalCount = 0;
        loading = false;
        setupPage();

    }

    /**
     * Static so that the anonymous HTTP callback can reach the instance. It only clears loading
     * and shows nothing to the user.
     */
    public static void onLoadFailed(AbsActivityDetail detail) {
        detail.resetLoadingState();
    }

    private void resetLoadingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    public void onItemsLoaded(int count) {
        // Returning early when hasMore is already false keeps this path from showing the replenish
        // section a second time.
        if (!hasMore) {
            return;
        }
        // Example: with totalCount 45 and pages of 20, 20 and 5, loadedCount goes 20, 40, 45.
        // hasMore stays true at 20 and 40, and at 45 paging ends and the replenish section is
        // shown.
        loadedCount += count;
        if (loadedCount < totalCount) {
            hasMore = true;// 还有更多
        } else {
            hasMore = false;// 没有更多
            showReplenishBooks();
        }
    }

    /**
     * The checks run in order: the fast-click guard, then a loaded detail, then the book cap. A
     * bookListId that cannot be parsed is logged and sent as 0. The caller chooses the request
     * code, and the result comes back through onActivityResult.
     */
    public void startAddBookActivity(int fromSource, int requestCode) {
        if (BookListUtil.isFastClick()) {
            return;
        }
        if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        // 添加个数超过最大值的 判断提示
        if (isBookListFull()) {
            return;
        }
        Intent intent = new Intent(this, ActivityBookListAddBook.class);
        int bookListId = 0;
        try {
            bookListId = Integer.parseInt(this.bookListId);
        } catch (Exception e) {
            LOG.e(e);
        }
        intent.putExtra("BOOK_LIST_ID", bookListId);
        intent.putExtra("FROM_SOURCE", fromSource);
        intent.putExtra("BOOK_LIST_NAME", detailBean.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT",
                detailBean.mBeanUpdate.getTotalBookCount());
        startActivityForResult(intent, requestCode);
        // The slide-in animation is applied to APP.getCurrActivity() rather than to this activity.
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }
}
