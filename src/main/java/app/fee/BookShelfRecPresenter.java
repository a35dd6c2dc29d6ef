/*
 * Drives the bookshelf screen's recommendation list, rank list, coin and reward panel and gift
 * popup, and pushes each result into the BookShelfFragment it was built with. onCreate creates the
 * popup, registers for account changes and creates the ShelfController. When the free-control mode
 * is 5, onCreate also seeds recBooks with a shared placeholder and installs the listener that
 * fills it. onResume, login actions and account changes then call loadRecBooks, and the pages come
 * back through that listener. The fields requesting, page and hasMore are shared between
 * loadRecBooks and the listener and decide whether another request may start.
 */
package app.fee;

import app.welfare.RewardInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.rec.bean.BookShelfRankBean;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import book.BookManager;
import app.book.BookItem2;
import gift.GiftInfo;
import gift.GiftPopup;
import gift.GiftPopupListener;
import app.analytics.BookJumper;
import e8.BookOpener;
import app.misc.BookShelf;
import app.misc.ShelfController;
import app.misc.TempAssetManager;
import tracker.BookShelfTracker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements IAccountChangeCallback so the Account singleton can notify it; registration in
 * onCreate and removal in onDestroy must stay paired.
 */
public class BookShelfRecPresenter extends FragmentPresenter<BookShelfFragment> implements IAccountChangeCallback {
    /**
     * 上报书籍是否曝光
     */
    public boolean booksExposed = false;

    /**
     * Created in onCreate, and created again by loadRankBooks or loadCoinInfo if still null;
     * loadRecBooks and dispatchBookEvent use it without a null check, so onCreate must have run
     * first.
     */
    public ShelfController recManager;

    /**
     * Built in onCreate from the fragment; bindPopup does nothing while it is null.
     */
    public GiftPopup shelfPopup;

    public static final int MAX_LOAD_COUNT = 4;

    /**
     * Created only by initPlaceholder when the mode is 5, or by onEmpty; it holds loaded entries
     * plus at most one placeholderItem.
     */
    public ArrayList<ShelfRecBookData> recBooks;
    /**
     * One instance reused for every load, so the remove calls and the identity check in onResume
     * find it. Its view type is reset to 1111 when each response arrives, set to 5555 when page 1
     * is empty and to 2222 on failure.
     */
    public ShelfRecBookData placeholderItem;
    /**
     * Index into recBooks used by onHeadCollapsed for exposure reporting; set through setPosition
     * and reset to 0 when page 1 is rebuilt or the account changes.
     */
    public int position;
    /**
     * requesting is true from loadRecBooks until onLoaded, onEmpty or onFail clears it; while it
     * is set, every loadRecBooks call returns, even a reset.
     */
    public boolean requesting, hasMore = true;
    /**
     * Next page to request, starting at 1; only onLoaded advances it.
     */
    public int page = 1;
    /**
     * Built once by createLoadCallback and handed to recManager in initPlaceholder.
     */
    public ShelfController.RecListener loadCallback = null;

    public BookShelfRecPresenter(BookShelfFragment view) {
        super(view);
    }

    /**
     * Only installs the load listener; the popup is shown later, once the gift arrives with
     * non-null info.
     */
    private void bindPopup() {
        if (shelfPopup == null) {
            return;
        }

        shelfPopup.setOnGiftLoadListener(new GiftPopupListener() {
            @Override
            public void onGiftLoaded(GiftInfo giftInfo, Bitmap bitmap) {
                if (giftInfo == null) {
                    return;
                }

                // Data is set before showPopup so the popup has its gift content when it appears.
                shelfPopup.setGiftData(giftInfo, bitmap);

                shelfPopup.showPopup();

            }
        });
    }


    /**
     * Does nothing unless the mode is 5, so in other modes recBooks stays null and refreshRecBooks
     * and the onResume check skip the list. It needs recManager to exist, since it registers the
     * listener on it.
     */
    private void initPlaceholder() {
        int currentMode = FreeControl.getInstance().getCurrentMode();
        if (currentMode == 5) {
            recBooks = new ArrayList<>();
            placeholderItem = new ShelfRecBookData();
            placeholderItem.setViewType(1111);
            recBooks.add(placeholderItem);
            if (loadCallback == null) {
                createLoadCallback();
            }
            recManager.setRecListener(loadCallback);
        }
    }

    /**
     * The listener has three outcomes: onLoaded merges a page into recBooks, onEmpty drops the
     * placeholder, and onFail marks it; each one ends by clearing requesting.
     */
    private void createLoadCallback() {
        loadCallback = new ShelfController.RecListener() {
            @Override
            public void onLoaded(ArrayList<ShelfRecBookData> books) {
                //恢复占位图
                placeholderItem.setViewType(1111);

                // A null list counts as zero books, so it takes the same branches as an empty
                // page.
                int size = books == null ? 0 : books.size();
                // hasMore is cleared before it is tested below, so the branch that inserts books
                // ahead of the placeholder never runs; every non-empty page drops the placeholder
                // and appends. The server sends one list, not pages; a reset sets hasMore again.
                hasMore = false;
                // A page-1 response rebuilds the list around the placeholder alone, so a reset
                // replaces old entries instead of appending to them.
                if (page == 1) {
                    recBooks.clear();
                    recBooks.add(placeholderItem);
                    position = 0;
                }

                if (size > 0) {
                    if (hasMore) {
                        int position = Math.max(recBooks.size() - 1, 0);
                        recBooks.addAll(position, books);
                    } else {
                        //set to no more.
                        recBooks.remove(placeholderItem);
                        recBooks.addAll(books);
                    }
                } else if (page == 1) {
                    placeholderItem.setViewType(5555);
                } else {
                    //无更多，则取消占位
                    recBooks.remove(placeholderItem);
                }


                // Only a first-page load updates this timestamp; onResume reloads once it is more
                // than an hour old.
                if (page == 1) {
                    SPHelper.getInstance().setLong("free_rec_book_refresh_time", System.currentTimeMillis());
                }

                // recBooks is updated even when the view is detached; refreshRecBooks pushes it
                // once the view is created again.
                if (isViewAttached()) {
                    BookShelfFragment fragment = getView();
                    fragment.updateRecBooks(recBooks);
                }
                // Advanced after every onLoaded, empty or not; with hasMore already false, later
                // non-reset loadRecBooks calls return early.
                page++;
                requesting = false;
            }

            @Override
            public void onEmpty() {
                // onEmpty can run before initPlaceholder has created the list, so it makes an
                // empty one.
                if (recBooks == null) {
                    recBooks = new ArrayList<>();
                }
                if (isViewAttached()) {
                    // The placeholder is removed only when the view is attached; page is not
                    // advanced here.
                    recBooks.remove(placeholderItem);
                    BookShelfFragment fragment = getView();
                    fragment.updateRecBooks(recBooks);
                }
                requesting = false;
            }

            @Override
            public void onFail() {
                // Existing entries are kept and only the placeholder changes; page is unchanged,
                // so a retry asks for the same page.
                placeholderItem.setViewType(2222);
                if (isViewAttached()) {
                    BookShelfFragment fragment = getView();
                    fragment.updateRecBooks(recBooks);
                }
                requesting = false;
            }
        };
    }

    private void showTaskDialog(int coin) {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        // Returns quietly when no AdProxy is available or the fragment has no activity.
        if (adProxy == null || getView().getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_show_task_dialog");
        bundle.putString("reward_video_position", "VIDEO_READ");
        bundle.putString("param_ad_id", "PICTURE_READ");
        bundle.putString("param_interstitial_position", "");
        // param_amount carries the coin amount from the read-reward response.
        bundle.putInt("param_amount", coin);
        bundle.putString("reward_video_log_source", "");
        AdUtil.showTaskDialog(getView().getActivity(), bundle, APP.getCurrHandler(), new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                // When the dialog replies, the coin panel is reloaded so it shows the new balance.
                loadCoinInfo();
            }
        });
    }

    private void checkGiftPopup() {
        if (shouldShowGiftPopup()) {
            bindPopup();
        }
    }


    /**
     * Reads a per-user key built from "gift_request_time" plus the user name. It returns false for
     * an empty user name, and true when the key is unset (0) or holds a time on a different day
     * than DATE's fixed timestamp. For example, a stored time from yesterday gives true and one
     * from earlier today gives false.
     */
    public static boolean shouldShowGiftPopup() {
        String userName = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        long currentTime = DATE.getFixedTimeStamp();

        long lastRequestTime = SPHelper.getInstance().getLong("gift_request_time" + userName, 0);
        return lastRequestTime == 0 || !DATE.isSameDayOfMillis(currentTime, lastRequestTime);
    }

    /**
     * 上报可供阅读书籍曝光
     */
    public void reportBookExpose() {
        //只曝光一次
        if (booksExposed) {
            return;
        }
        // The flag is set before the query, so even an empty shelf counts as reported and later
        // onResume calls return at once.
        booksExposed = true;
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();


        if (books != null && books.size() != 0) {
            boolean isFree = false;
            int bookId = 0;
            StringBuilder id = new StringBuilder();
            // Collects the ids of books whose mBookSrc is 2 into a comma list, for example 7 and 9
            // give "7,9"; isFree doubles as the marker that a comma is needed.
            for (int i = 0; i < books.size(); i++) {
                BookItem book = books.get(i);
                if (book.mBookSrc == 2) {
                    id.append(isFree ? "," : "").append(book.mBookID);
                    isFree = true;
                    bookId = book.mBookID;
                }
            }
            if (isFree) {
                EventMapData data = new EventMapData();
                data.page_type = "bookshelf";
                data.page_name = "书架页";
                data.cli_res_type = "expose";
                data.cli_res_id = id.toString();
                String activityType = "";
                // Only bookId, the last matching book, is checked; with "7,9" the limit test uses
                // 9.
                if (TempAssetManager.getInstance().isWithinLimit(String.valueOf(bookId))) {
                    activityType = "限免";
                }
                ArrayMap<String, String> ext = new ArrayMap<>();
                ext.put("book_type", "1");
                ext.put("activity_type", activityType);
                data.ext = ext;
                Util.showEvent(data);
            }
        }
    }

    /**
     * Returns without a request when the network type is -1 or the url is empty.
     */
    public void requestReadReward(String url) {
        int netType = PluginRely.getNetType();
        if (netType == -1) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PluginRely.IPluginHttpListener mListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object t, Object... objects) {
                // 0：请求出错，5：收到数据
                switch (msgType) {
                    case 0:
                        showToast("请检查网络连接是否正常");
                        break;
                    case 5:
                        try {
                            String result = String.valueOf(t);
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            String msg = object.optString("msg");
                            // A zero code with a body reads amount: zero shows the
                            // already-received string, and any other value opens the task dialog
                            // with that amount.
                            if (code == 0) {
                                JSONObject json = object.optJSONObject("body");
                                if (null != json) {
                                    final int amount = json.optInt("amount");
                                    if (amount == 0) {
                                        showToast(getView().getContext().getString(R.string.bookshelf_read_book_get_coin));
                                        return;
                                    }
                                    // Posted to the application handler, as showToast does, so the
                                    // dialog opens from that handler's thread instead of the HTTP
                                    // callback.
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTaskDialog(amount);
                                        }
                                    });
                                } else {
                                    LOG.E("yf", "JSON NULL");
                                }
                            } else {
                                // A non-zero code shows the server's msg as the toast.
                                showToast(msg);
                            }
                        } catch (Exception e) {
                            // Parse failures are logged and swallowed, so the user sees nothing.
                            LOG.e(e.getMessage());
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url), mListener, null);
    }

    public void reportRecBlockExpose(int position) {
        // The position must index an existing, non-null entry with a non-empty books list;
        // otherwise nothing is reported.
        if (recBooks == null || recBooks.size() <= position) {
            return;
        }
        if (recBooks.get(position) == null) {
            return;
        }

        if (recBooks.get(position).getBooks() == null || recBooks.get(position).getBooks().size() == 0) {
            return;
        }
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "bookshelf";
        eventMapData.cli_res_type = "expose";
        eventMapData.block_type = "button";
        eventMapData.block_name = "书架页";

        //曝光前按钮 start
        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.res = new ArrayList<>();
        BlockRes blockRes = new BlockRes();
        blockRes.id = "";
        // The button block is named from the shelf config's buttonText and sent before the book
        // exposure.
        blockRes.name = BookManager.getInstance().getShelfConfig().buttonText;
        exposeBlock.res.add(blockRes);
        eventMapData.blocks = new ArrayList<>();
        eventMapData.blocks.add(exposeBlock);
        //曝光前按钮 end

        Util.showEvent(eventMapData);

        // An entry with exactly one book is reported as that book, and a larger one as the whole
        // entry.
        if (recBooks.get(position).getBooks().size() == 1) {
            ShelfRecBookData.BooksBean bean = recBooks.get(position).getBooks().get(0);
            BookJumper.exposeBook(bean);
        } else {
            BookJumper.exposeRecData(recBooks.get(position));
        }
    }

    public void onHeadCollapsed() {
        // Uses the last index stored through setPosition, which is reset to 0 on page-1 reloads.
        reportRecBlockExpose(position);
    }

    public void onLoginAction(String action) {
        if (!isViewAttached()) {
            return;
        }
        // String constants come first, so a null action is safe and falls through with any unknown
        // action to a page-1 reload.
        if ("gift".equals(action)) {
            checkGiftPopup();
        } else if ("read_reward".equals(action)) {
            RewardInfo info = BookManager.getInstance().getRewardInfo();
            if (info != null) {
                requestReadReward(info.url);
            }
        } else if ("coin".equals(action)) {
            loadCoinInfo();
        } else {
            loadRecBooks(true);
        }
    }

    public void openBookShelfRecInfo(DigestData info) {
        // Returns when the info or its recommendation data is missing or the view is detached.
        if (info == null || info.mBookShelfRecInfo == null || !isViewAttached()) {
            return;
        }
        BookOpener.open(getView().getActivity(), info.mBookShelfRecInfo.url, null);
    }

    /**
     * 打开直播间
     */
    public void openLiveRoom(DigestData info) {
        if (info == null || info.mBookShelfRecStreamer == null || !isViewAttached()) {
            return;
        }
        // The live-room plugin page is opened with the room and streamer ids from the digest data.
        Bundle bundle = new Bundle();
        bundle.putString("page_source", "bookshelf");
        bundle.putString("room_id", info.mBookShelfRecStreamer.roomId);
        bundle.putString("anchor_num", info.mBookShelfRecStreamer.streamerId);
        BookOpener.open(getView().getActivity(), "plugin://pluginwebdiff_live/AudienceLiveRoomFragment", bundle);
    }

    public void loadRecBooks(boolean reset) {
        // Loads stop while one is in flight, after page 5, or once hasMore is false. A reset
        // that is not blocked by an in-flight load restarts from page 1 with hasMore set.
        if (requesting) {
            return;
        }

        if (reset) {
            page = 1;
            hasMore = true;
        }
        // The cap stops at page 5; after five onLoaded calls page is 6 and loads stop until a
        // reset.
        if (!hasMore || page > 5) {
            return;
        }
        requesting = true;
        // The result arrives through loadCallback, registered on recManager in initPlaceholder.
        recManager.loadFreeRecBooks(page);
    }

    public void loadRankBooks(boolean append) {
        if (getView() == null) {
            return;
        }
        // When offline, the view still gets a null list, through add or update to match append, so
        // it can end its loading state.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);
            if (append) {
                getView().addRankList(null);
            } else {
                getView().updateRankList(null);
            }
            return;
        }

        if (recManager == null) {
            recManager = new ShelfController();
        }
        recManager.loadBookshelfRank(append, new ShelfController.RankListener() {

            @Override
            public void onLoaded(ArrayList<BookShelfRankBean> ranks) {
                // A null rank list on success is ignored, while onFail passes null to the view.
                if (getView() == null || ranks == null) {
                    return;
                }
                if (append) {
                    getView().addRankList(ranks);
                } else {
                    getView().updateRankList(ranks);
                }
            }

            @Override
            public void onFail() {
                if (getView() == null) {
                    return;
                }
                if (append) {
                    getView().addRankList(null);
                } else {
                    getView().updateRankList(null);
                }
            }
        });
    }


    public void loadCoinInfo() {
        int netType = PluginRely.getNetType();
        // No request is made offline or without a view.
        if (netType == -1) {
            return;
        }
        if (getView() == null) {
            return;
        }
        if (recManager == null) {
            recManager = new ShelfController();
        }
        recManager.loadGoldAndCash(new ShelfController.GoldListener() {

            @Override
            public void onLoaded(String gold, String cash, JSONObject json) {
                if (getView() == null) {
                    return;
                }
                int coin = 0;
                String receiveUrl = null;
                if (json != null) {
                    int goalCoin = json.optInt("limitTotalCoin");
                    int drawedCoin = json.optInt("drawedTotalCoin");
                    receiveUrl = json.optString("receiveUrl");
                    coin = json.optInt("canDrawCoin");
                    // When the drawn total has reached the limit, for example limit 100 with 100
                    // drawn, the guide is shown instead of the reward data.
                    if (goalCoin <= drawedCoin) {
                        getView().showGuideOnce();
                    } else {
                        getView().updateRewardData(json);
                    }
                }

                // Called whether or not json is present; without it coin stays 0 and receiveUrl
                // stays null.
                getView().showCoinReward(gold, cash, coin, receiveUrl);
            }

            @Override
            public void onFail() {
                if (getView() == null) {
                    return;
                }
                // On failure the reward data is cleared and the panel shows "0" gold and no coins.
                getView().updateRewardData(null);
                getView().showCoinReward("0", null, 0, null);
            }
        });
    }

    public void dispatchBookEvent(BookItem2 book) {
        // Status 29 removes the book through recManager; any other status starts a download.
        if (book.status == 29) {
            recManager.removeBook(book);
        } else {
            recManager.downloadBook(book);
        }
    }


    public void setPosition(int position) {
        this.position = position;
    }


    public void showToast(final String msg) {
        // Posted to the application handler so it can be called from HTTP callbacks.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                PluginRely.showToast(msg);
            }
        });
    }


    public void openSimilarBook(int bookId, int openId) {
        openSimilarBookWithAnim(bookId, openId, false, null);
    }

    public void openSimilarBookWithAnim(int bookId, int openId, boolean anim, int[] animLocation) {
        if (!isViewAttached()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_similarity_book", bookId);
        bundle.putInt("key_similarity_book_select_id", openId);
        // With anim, the page opens in a new activity with inAnim 0 and the given start location;
        // otherwise it opens normally.
        if (anim) {
            bundle.putInt("inAnim", 0);
            bundle.putBoolean("newActivity", true);
            bundle.putIntArray("animLocation", animLocation);
            BookOpener.openInActivity(false, getView().getActivity(), BookOpener.getPluginPath("pluginwebdiff_bookshelf") + "/SimilarityBookFragment", bundle, false);
        } else {
            BookOpener.open(getView().getActivity(), BookOpener.getPluginPath("pluginwebdiff_bookshelf") + "/SimilarityBookFragment", bundle);
        }
    }

    @Override
    public boolean onBeforeAccountChange(String s, String s1) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String s, String s1) {
        // A non-empty name equal to the other one means nothing changed, so it returns true early
        // and keeps the list.
        if (!TextUtils.isEmpty(s) && s.equals(s1)) {
            return true;
        }

        //账号发生变化
        if (recBooks != null) {
            // The list is reset to the placeholder alone with type 1111, matching a fresh page-1
            // state.
            recBooks.clear();
            recBooks.add(placeholderItem);

            placeholderItem.setViewType(1111);
            position = 0;

            // Storing -1 makes onResume's one-hour age check pass, so the list is reloaded there
            // too.
            SPHelper.getInstance().setLong("free_rec_book_refresh_time", -1);

            getView().updateRecBooks(recBooks);
            // Clearing requesting first keeps a stale in-flight flag from blocking the immediate
            // reload below.
            requesting = false;
            hasMore = true;
            //立即请求新数据
            loadRecBooks(true);
        }

        // A popup still showing from before the switch is dismissed, and checkGiftPopup then
        // checks again with the new user name.
        if (shelfPopup != null && !shelfPopup.isDismissing() && shelfPopup.isShowing()) {
            shelfPopup.dismissPopup();
        }
        checkGiftPopup();
        return !Account.getInstance().isChanging();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        shelfPopup = new GiftPopup(getView());
        Account.getInstance().addAccountChangeCallback(this);
        // recManager must exist before initPlaceholder, which registers the listener on it.
        recManager = new ShelfController();
        initPlaceholder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback so the Account singleton stops calling this presenter after
        // destroy.
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the delayed resume posted in onResume.
        BookShelf.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            BookShelfTracker.getInstance().refresh();
        }

        int offset = getView().getScrollOffset();
        // Example: with cachedItemHeight 200, offset 2500 gives 800 ms, offset 300 gives 500 ms
        // and offset 0 resumes at once.
        int delay = offset > BookImageView.cachedItemHeight * 10 ? 800 : offset == 0 ? 0 : 500;
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookShelf.getInstance().resume();
            }
        }, delay);
        reportBookExpose();

        // The default -1 makes any unset time look more than an hour old.
        long lastRefreshTime = SPHelper.getInstance().getLong("free_rec_book_refresh_time", -1);
        //免费模式需刷新推荐书列表
        int currentMode = FreeControl.getInstance().getCurrentMode();
        if (currentMode == 5) {

            // Reloads when the list is missing, empty or only the placeholder, or when the last
            // page-1 load is over 3600000 ms old.
            if (recBooks == null || recBooks.size() == 0 || (recBooks.size() == 1 && recBooks.get(0) == placeholderItem) || System.currentTimeMillis() - lastRefreshTime > 3600000) {
                loadRecBooks(true);
            }
        }
        // Coin info is refreshed on every resume, whatever the mode.
        loadCoinInfo();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        checkGiftPopup();
        // Pushes any list loaded while the view was detached, since the listener skips updates
        // then.
        refreshRecBooks();
    }

    public void refreshRecBooks() {
        int currentMode = FreeControl.getInstance().getCurrentMode();
        if (currentMode == 5) {
            // Does nothing when the mode is not 5 or the list was never created.
            if (recBooks != null && isViewAttached()) {
                BookShelfFragment fragment = getView();
                fragment.updateRecBooks(recBooks);
            }
        }
    }
}
