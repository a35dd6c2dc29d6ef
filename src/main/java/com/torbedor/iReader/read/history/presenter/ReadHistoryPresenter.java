/*
 * Drives the read-history fragment. It keeps the current tab keyword, asks ReadHistoryFetcher to
 * search or delete, and binds the results to the view once they arrive on the main thread. It
 * handles view clicks, item clicks and selection changes from the adapter, handler messages,
 * account switches, and media and TTS state, and it records analytics for item opens and shelf
 * adds. Order across the lifecycle matters: onViewCreated reads the arguments, onActivityCreated
 * runs the first search and registers global callbacks, onResume runs any pending refresh, and
 * onDestroy unregisters the callbacks.
 */
package com.torbedor.iReader.read.history.presenter;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShortPlayShelfItem;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import readhistory.ReadHistoryDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment>
        implements View.OnClickListener,
        ReadHistoryAdapter.SelectChangeListener, ReadHistoryAdapter.ModelActionListener,
        ReadHistoryFetcher.Listener, PluginRely.OnPlayStateChangedListener, IAccountChangeCallback, ITTSStatusListener {
    /**
     * The bundle key under which the current keyword survives recreation.
     */
    public static final String KEY_TAG_SELECTED = "key_tag_selected";
    public static final String DEFAULT_PAGE_TYPE = "书架";

    private ReadHistoryFetcher mReadHistoryFetcher;
    /**
     * The keyword of the current tab. It falls back to "阅读" when none is given, and onSearchFinish
     * ignores results for any other keyword.
     */
    private String mKeywords = "阅读";
    private String mPageType = DEFAULT_PAGE_TYPE;
    public String mFromSource;
    private boolean showTitleBarStyle;

    /**
     * Set by an account change and consumed once in onResume.
     */
    private boolean needUpdateList = false;

    public ReadHistoryPresenter(ReadHistoryFragment view) {
        super(view);
        mReadHistoryFetcher = new ReadHistoryFetcher(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keyword is reset first so that a fresh view starts on the default; only saved state
        // can bring back another tab.
        mKeywords = "阅读";
        Bundle bundle = getView().getArguments();
        if (null != bundle) {
            mFromSource = bundle.getString("previous_page");
            showTitleBarStyle = bundle.getBoolean("showTitleBarStyle", true);
            mPageType = bundle.getString("argument_pageType", DEFAULT_PAGE_TYPE);
        }

        if (savedInstanceState != null) {
            mKeywords = savedInstanceState.getString(KEY_TAG_SELECTED, "阅读");
        }

        // When no previous_page argument is given, or it is empty, a fixed source label is used in
        // the analytics events.
        if (TextUtils.isEmpty(mFromSource)) {
            mFromSource = "阅读记录_我的";
        }
    }

   @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first search uses the keyword, which may have been restored from saved state.
        doSearch(mKeywords);
        MineRely.addGlobalAccountChangeCallback(this);
        PluginRely.addPlayStateCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before searching, so each account change triggers one reload.
        if (needUpdateList) {
            setNeedUpdateList(false);
            doSearch(mKeywords);
        }
        try {
            // Analytics failures are swallowed so they cannot break resume.
            JSONObject jsonObject = new JSONObject();
            MineRely.sensorsTrack("enter_Page", jsonObject);
        } catch (Exception e) {
        }
        TTSEntryUtils.addStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MineRely.removeGlobalAccountChangeCallback(this);
        PluginRely.removePlayStateCallback(this);
        TTSEntryUtils.removeStatusListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated reads this value back.
        outState.putString(KEY_TAG_SELECTED, mKeywords);
    }


    public boolean isShowTitleBarStyle() {
        return showTitleBarStyle;
    }

    /**
     * 点击删除选中记录
     */
    public void deleteModels(Set<ReadHistoryModel> models) {
        // The outcome comes back through onDelFinish on the main thread.
        mReadHistoryFetcher.delete(models);
    }

    /**
     * 进行搜索操作
     *
     * @param keywords 搜索关键词
     */
    public void doSearch(String keywords) {
        // mKeywords is updated before the search is posted. This lets onSearchFinish discard late
        // results: if the tab switches from "漫画" to "听书" and the "漫画" results arrive afterwards,
        // they no longer match and are dropped.
        if (keywords == null) {
            keywords = "阅读";
        }
        mKeywords = keywords;
        mReadHistoryFetcher.search(keywords);
    }

    public String getCurSearchKey() {
        return mKeywords;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 920043:
            case 920055:
                if (isViewAttached()) {
                    getView().enterMgrMode("");
                }
                break;
            case 920044:
                if (isViewAttached()) {
                    getView().enterSearchPage();
                }
                break;
            case 920006:
            case 920007:
                if (isViewAttached()) {
                    getView().onAddShelfFinish(String.valueOf(msg.arg1));
                }
                // If the book is both on the shelf and in the history, the history's read position
                // is copied into the shelf record.
                int bookID = msg.arg1;
                BookItem bookItem = DBAdapter.getInstance().queryBookID(bookID);
                if (null != bookItem) {
                    String bookId = String.valueOf(bookID);
                    ReadHistoryModel model = ReadHistoryDatabase.getInstance().queryModel(bookId);
                    if (null != model) {
                        bookItem.mReadPosition = model.readposition;
                        DBAdapter.getInstance().updateBook(bookItem);
                    }
                }
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            if (!super.handleMessage(msg)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onModelClick(ReadHistoryModel model,String item_type) {
        // Clicks do not open items while manage mode is active. Source 2 gives an analytics event
        // with an empty button label and the item type "book".
        if (!getView().isInMgrMode()) {
            openModel(model, 2,mView.getSelectTab(),item_type);
        }
    }

    @Override
    public boolean onModelLongClick(ReadHistoryModel model, int pos) {
        getView().enterMgrMode("长按", pos);
        return true;
    }

    @Override
    public void onSelectChange(ReadHistoryModel model, boolean newValue) {
        getView().updateSelectedCount();
    }

    @Override
    public void onSearchFinish(String keyword, List<ReadHistoryModel> results) {
        // Drops results for a keyword other than the current one, and any results that arrive
        // after the view has detached.
        if (!isViewAttached() || !mKeywords.equals(keyword)) {
            return;
        }

        getView().bindModels(results, keyword);
    }

    @Override
    public void onDelFinish(Set<ReadHistoryModel> deletedModels) {
        // The list is always reloaded for the current keyword, even when the deleted set is empty.
        if (isViewAttached()) {
            PluginRely.hideProgressDialog(getView().getActivity());
            getView().exitMgrMode();
            doSearch(mKeywords);
        }
    }

    public void onClickNoSearchResult(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat clicks are dropped but still reported to the click tracker.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        int i = view.getId();
        if (i == R.id.tv_cancel) {
            getView().exitMgrMode();

        } else if (i == R.id.btn_select) {
            getView().toggleSelectAll();
        } else if (i == R.id.delete_view) {
            getView().showDeleteDialog();
        } else if (i == R.id.Id_manager_iv) {
            getView().enterMgrMode("");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public String getPageType() {
        return mPageType;
    }

    @Override
    public void openModel(ReadHistoryModel model, int source, String page,String cli_res_name) {
        if (model == null || model.isDowning) {
            return;
        }

        if (model.isShortPlay()) {
            clickShortPlayEvent(model.bookName, model.bookId, cli_res_name, model.getShowLocation());
        } else {
            if (source == 1) {
                clickBookEvent(model.getItemId(), model.position, "立即阅读", "button", mFromSource,getView().getSelectTab());
            } else {
                clickBookEvent(model.getItemId(), model.position, "", "book", mFromSource,getView().getSelectTab() );
            }
        }

        ThirdPartyTracker.trackItemOpen(model.getItemId(), model.getShowLocation(), model.getItemType());

        if (!model.isTingOrAlbum()) {
            APP.mCurOpenReadFrom = "阅读记录";
            APP.mCurOpenReadBillboard = null;
        }

        ColdReadManager.openColdRead(model, "听书".equals(page));
    }

    @Override
    public boolean addBookShelf(ReadHistoryModel model, String pageType) {
        if (model == null) {
            return false;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading_log");
        params.put("page_name", "阅读记录页");
        params.put("page_key", "");
        params.put("cli_res_type", "add_bookcase");
        params.put("cli_res_name", "加入书架");
        params.put("block_type", "bk");
        params.put("block_id", model.bookId);
        params.put("block_name", model.bookName);
        BEvent.clickEvent(params, true, null);
        ThirdPartyTracker.trackAddShelf(model.bookId, true, mFromSource);
        if (model.isShortPlay()) {
            clickShortPlayEvent(model.bookName, model.bookId, "追剧", model.getShowLocation());
        } else {
            clickBookEvent(model.getItemId(), model.position, "加入书架", "button", mFromSource,getView().getSelectTab());
        }
        if (model.isShortPlay()) {
            ShortPlayShelfItem shelfItem = new ShortPlayShelfItem.Builder()
                    .setBookId(Integer.parseInt(model.bookId))
                    .setBookName(model.bookName)
                    .setChapterCount(model.mTotalChapterCount)
                    .setChapterIndex(model.chapIndex)
                    .setTimestamp(SystemClock.elapsedRealtime())
                    .setType(31)
                    .build();
            ShortPlayUtil.INSTANCE.addShortPlayToShelf(shelfItem);
            APP.showToast("追剧成功");
            return false;
        } else if (model.isTingOrAlbum()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", String.valueOf(model.type));
            map.put("albumId", model.bookId);
            map.put("albumName", model.bookName);
            PluginRely.add2Bookshelf(map);
        } else {
            if (FILE.isExist(model.bookPath)) {
                BookItem bookItem = new BookItem();
                bookItem.mBookID = Integer.parseInt(model.bookId);
                bookItem.mName = model.bookName;
                bookItem.mFile = model.bookPath;
                bookItem.mType = model.type;
                bookItem.mReadPosition = model.readposition;
                // A model of type 28 keeps its type and gets a fixed mDownTotalSize. Any other
                // type is replaced by one derived from the file extension.
                if (model.type == 28) {
                    bookItem.mDownTotalSize = 4369;
                } else if (!model.isTingOrAlbum()) {
                    bookItem.mType = FileItem.getBookType(FILE.getExt(model.bookPath));
                }
                DBAdapter.getInstance().insertBook(bookItem);
                if (isViewAttached()) {
                    getView().onAddShelfFinish(model.bookId);
                }
                return false;
            } else {
                PluginRely.addToBookShelf(Integer.parseInt(model.bookId));
                return !FILE.isExist(model.bookPath);
            }

        }

        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldUmid, String newUmid) {
        // Marks a refresh only when the new id is non-empty and the old one is empty or differs
        // ignoring case. For example, "" to "abc" refreshes, while "ABC" to "abc" does not.
        if (!TextUtils.isEmpty(newUmid)) {
            if (TextUtils.isEmpty(oldUmid) || !oldUmid.equalsIgnoreCase(newUmid)) {
                setNeedUpdateList(true);
            }
        }
        return false;
    }

    @Override
    public boolean onBeforeAccountChange(String oldUmid, String newUmid) {
        return false;
    }

    @Override
    public void onMediaParepared(Bundle state, int errorCode) {

    }

    @Override
    public void onPlayPositionChanged(Bundle playState, int position) {

    }

    @Override
    public void onBufferingProgressChanged(Bundle playState, int progress) {

    }

    @Override
    public void onMediaError(int playerType, int errorCode, Exception ex) {
        if (isViewAttached()) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void onPlayerStateChanged(Bundle playState, int playerStatus) {
        // Only player statuses 0, 3 and 4 clear the voice icon; the other statuses leave it alone.
        if (isViewAttached() && (playerStatus == 0 || playerStatus == 3 || playerStatus == 4)) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void loadPlayTasker(int cType, int dCount) {

    }

    @Override
    public void loadPlayTaskerFinish(Bundle playState) {

    }

    @Override
    public void loadFeeTasker(Bundle feeState) {

    }

    @Override
    public void cancel(int cType, int cStatus) {
        if (isViewAttached()) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void onStateChange(TTSStatus status, int progress) {
        getView().cancelPlayVoiceIcon();
    }

    /**
     * Set to true on account change and back to false in onResume before the reload.
     */
    public void setNeedUpdateList(boolean needUpdateList) {
        this.needUpdateList = needUpdateList;
    }

    /**
     * Any JSON failure is swallowed, so nothing is tracked for that click.
     */
    public void clickShortPlayEvent(String dramaName, String dramaId, String buttonName, String position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("duanju_id", dramaId);
            jsonObject.put("duanju_name", dramaName);
            jsonObject.put("button", buttonName);
            jsonObject.put("position", position);
            ThirdPartyTracker.trackEvent("click_jilu_content", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Builds one "click_Item" event on the fixed "阅读记录" page and "item" block. Because it is
     * static, it can be called without a presenter; a failure is only printed.
     */
    public static void clickBookEvent(String itemId, String position, String button, String itemType, String content, String tab) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读记录");
            jsonObject.put("block", "item");
            jsonObject.put("position", position);
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
            jsonObject.put("button", button);
            jsonObject.put("content", content);
            jsonObject.put("tab", tab);
            ThirdPartyTracker.trackEvent("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
