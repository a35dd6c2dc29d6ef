/*
 * Shows one book list in edit mode: loadData requests its detail with the flag "true",
 * mHttpListener parses the JSON reply into detailBean, and bindDetailToViews fills the header and
 * list on the UI thread. Edits to the name, description or a book's introduction open a
 * WindowBookListEdit under id 900000010 through mControl, then go through updateBookList, whose
 * callback reaches the package-level static helpers on this class. The add-permission and
 * visibility switches change detailBean first and undo that change when the request fails. The
 * static flags and mShareCount record what changed, so finish can return a result code to the
 * caller.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import booklist.BookListAdapter;
import booklist.BookListApi;
import booklist.BookListParser;
import booklist.BookListPopupMenu;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;
import com.torbedor.iReader.ui.window.WindowBookListEdit;

import navigation.BookListNavigator;
import launcher.BookListShareLauncher;

import gb.LayoutInflaterHelper;

import http.HttpEventListener;

import util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import floating.FloatingViewManager;

/**
 * 编辑模式的书单
 */
public class ActivityDetailEdit extends AbsActivityDetail {
    public static final String EDIT_DETAIL_SHOW = "editDetailShow";
    /**
     * Starts in STATUS_NORMAR; resetToNormalMode sets it back to that value, and getStatus exposes
     * it to other code.
     */
    public Status mStatus = Status.STATUS_NORMAR;
    /**
     * Evaluated once when the class loads, from the application context; showSwitchPopup works out
     * its own 100 dp floor inline instead of reading this field.
     */
    public static final int MIN_POPUP_WIDTH = Util.dipToPixel2(APP.getAppContext(), 100);

    /**
     * These header views are looked up from booklist_detail_edit_head inside bindViews, so they
     * stay null until bindViews has run; bindNoNetClick and bindDetailToViews dereference them and
     * need that order.
     */
    public TextView mCollectNumView;
    public LinearLayout mCommentLayout;
    public TextView mCommentNumView;
    public TextView mLikeNumView;
    public PlayTrendsView mPlayTrendsView;
    public ImageMenu mMenu;
    public TextView mAddBookView;
    public EditText mNameEdit;          // 名字编辑框（输入）
    public EditText mIntroduceEdit;     // 简介编辑框（输入）
    public ImageView mSwitchIcon;
    public TextView tagTv;
    /**
     * Replaced by a new adapter each time bindDetailToViews finds a non-empty book list; it stays
     * null if no books arrived, which is why notifyAdapterChanged and setAdapterLoading check it
     * for null first.
     */
    public BookListAdapter bookListAdapter;
    /**
     * Static, so the value outlives this activity instance; this class only ever sets it to true
     * (after a saved edit, a successful switch change, or a return from adding books).
     */
    public static boolean sDataChanged = false;        //书单内容是否修改过

    /**
     * 添加书籍返回后置为 true
     */
    public static boolean sEditedFromShare = false;

    /**
     * Read from the "bookListName" extra; handleClick refuses to open the replenish list while it
     * is empty.
     */
    public String mBookListName;

    /**
     * 获取书单内容回调
     */
    public HttpEventListener mHttpListener = new HttpEventListener() {
        @Override
        public void onHttpEvent(int msgType, Object retObj) {
            if (msgType == 5) {
                if (retObj != null) {
                    String ret = (String) retObj;
                    parseDetailJson(ret);
                    // 更新UI
                    bindDetailToViews();
                }
            }
        }
    };

    /**
     * 防抖动
     */
    public boolean mRequesting = false;

    /**
     * The two header modes: STATUS_EDIT and STATUS_NORMAR, the display mode that resetToNormalMode
     * restores.
     */
    public enum Status {
        STATUS_EDIT,
        STATUS_NORMAR;
    }

    /**
     * 用于分享的时候，需要判断关闭还是打开
     */
    public int mShareCount = 0;

    /**
     * Shared by the hardware back key and the toolbar navigation button: while the edit window (id
     * 900000010) is showing, the first back closes it and keeps the activity open; otherwise the
     * activity finishes.
     */
    private void onBackRequested() {
        if (mControl != null && mControl.isShowing(900000010)) {
            dismissEditWindowOnUi();
            return;
        }
        finish();
    }

    /**
     * Static package-level setter so code that holds only the instance can clear or set the
     * debounce flag used by updateBookList.
     */
    static void setRequesting(ActivityDetailEdit activity, boolean requesting) {
        activity.mRequesting = requesting;
    }

    /**
     * Forwards to dismissEditWindowOnUi, so it may be called from a non-UI thread because the
     * dismissal itself is posted to the UI thread.
     */
    static void dismissEditWindow(ActivityDetailEdit activity) {
        activity.dismissEditWindowOnUi();
    }

    /**
     * Forwards to applyUpdatedInfo, which writes the accepted name and description into detailBean
     * and the header and then leaves edit mode.
     */
    static void saveDetailEdits(ActivityDetailEdit activity, String name, String description) {
        activity.applyUpdatedInfo(name, description);
    }

    /**
     * Same work as dismissEditWindowOnUi but on the calling thread; gestures are re-enabled here
     * because both show methods turn them off before opening the window.
     */
    private void dismissEditWindowSelf() {
        setGuestureEnable(true);
        mControl.dissmiss(900000010);
    }

    /**
     * Posts the gesture re-enable and the dismissal together, so the two happen in one UI-thread
     * step wherever the caller runs.
     */
    private void dismissEditWindowOnUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setGuestureEnable(true);
                mControl.dissmiss(900000010);
            }

        });
    }

    /**
     * Checks run in order: a request already in flight or a global block returns silently, and a
     * missing detail shows a network-error toast. Only after these checks is mRequesting set, so
     * none of them leaves the flag stuck.
     */
    private void updateBookList(String name, String bookDescription) {
        if (mRequesting) {
            return;
        }

        if (BookListUtil.isRequestBlocked()) {
            return;
        }

        if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        mRequesting = true;
        BookListApi api = new BookListApi();
        // A field equal to the stored value is sent as null. For example, stored name "A" and
        // typed "A" gives newName null, while stored description "x" and typed "y" gives
        // newDescription "y".
        String newName = detailBean.mBeanUpdate.mName.equals(name) == true ? null : name;
        String newDescription = detailBean.mBeanUpdate.mDescription.equals(bookDescription) == true ? null
                : bookDescription;

        // Together the two tests amount to "typed description is empty". Stored "" with typed ""
        // gives newDescription null; stored "x" with typed "" gives "". Either way the save is
        // refused unless some book carries a local introduction edit.
        if (StringUtil.isEmpty(newDescription) && StringUtil.isEmpty(bookDescription)) {
            if (hasLocalEdits() == false) {
                APP.showToast("书单描述不能为空");
                mRequesting = false;
                return;
            }
        }

        // The callback receives the full typed name and description rather than the
        // null-for-unchanged values, so it can apply both to the header once the update succeeds.
        api.updateInfo(newName, newDescription, detailBean,
                new BookListUpdateCallback(this, name, bookDescription));
    }

    /**
     * Returns true as soon as one BeanDetailBook in the list has temp.modified set, which
     * showIntroduceEdit does. Entries of other AbsBeanDetail types are skipped, and a null or
     * empty list gives false.
     */
    private boolean hasLocalEdits() {
        if (detailBean != null && detailBean.mDetailBookList != null
                && detailBean.mDetailBookList.size() > 0) {
            for (AbsBeanDetail bean : detailBean.mDetailBookList) {
                if (bean instanceof BeanDetailBook) {
                    BeanDetailBook b = (BeanDetailBook) bean;
                    if (b.temp.modified == true) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void parseDetailJson(String retJson) {
        // Reset to an empty bean first, so a reply whose msg is not "OK" still leaves a non-null
        // detailBean, and bindDetailToViews then takes its data path with empty fields instead of
        // showing the no-network view.
        detailBean = new BeanDetail();
        try {
            JSONObject allObject = new JSONObject(retJson);
            String retMsg = allObject.getString("msg");
            if ("OK".equalsIgnoreCase(retMsg)) {
                JSONObject bodyObject = allObject.getJSONObject("body");
                detailBean = BookListParser.parseDetail(bodyObject);
                // A null from the parser stays null and stops parsing here, which makes
                // bindDetailToViews show the no-network view.
                if (detailBean == null) {
                    return;
                } else {
                    // The total count is read from the header part of the body before the book
                    // array, so it is set even if parsing the books fails later.
                    totalCount = detailBean.mBeanUpdate.mTotalBookCount;
                }

                // 解析书单详情书籍列表
                JSONArray book_list = bodyObject.getJSONArray("books");
                detailBean.mDetailBookList = BookListParser.parseBooks(book_list);

                // The extra books sit one level down: an "addition_books" object holding a "total"
                // count and its own "addition_books" array. A missing object or array throws and
                // is only logged, leaving detailBean partly filled.
                JSONObject additionBook = bodyObject.getJSONObject("addition_books");
                detailBean.mBeanUpdate.mTotalRepNum = additionBook.optInt("total");
                JSONArray advert_JSON_Array = additionBook.getJSONArray("addition_books");
                detailBean.mReplenishBookList = BookListParser.parseReplenishBooks(advert_JSON_Array);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * 设置描述textview
     *
     * @param desc
     */
    private void setDescriptionView(String desc) {
        // An empty or null description shows the add-description prompt in the accent colour, so
        // the prompt reads as something to tap rather than as content.
        if (TextUtils.isEmpty(desc)) {
            subtitleTv.setText(APP.getString(R.string.booklist_detail_add_description));
            subtitleTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        } else {
            subtitleTv.setText(desc);
            subtitleTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        }

        // A new one-shot listener is added on each call, because the line count is only known
        // after the new text has been laid out.
        subtitleTv.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed before anything else so that the setText below, which lays the
                        // view out again, does not run this truncation a second time.
                        subtitleTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (subtitleTv.getLineCount() > 3) {
                            // getLineEnd(2) is the end offset of the third line. If that line ends
                            // at offset 90, the text keeps characters 0 to 88 and then gets "...",
                            // so the description shows at most three lines.
                            int index = subtitleTv.getLayout().getLineEnd(2);
                            String content = subtitleTv.getText().subSequence(0, index - 1) + "...";
                            subtitleTv.setText(content);
                        }
                    }
                });

    }

    /**
     * 根据是否公开设置菜单是否显示
     */
    private void updatePublicMenuVisibility() {
        // Without a loaded detail the menu keeps its current visibility.
        if (detailBean == null) {
            return;
        }

        // Only a value equal to "public", ignoring case, shows the menu; any other value, null
        // included, hides it.
        if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
            if (mMenu != null && mMenu.getMenuView() != null) {
                mMenu.getMenuView().setVisibility(View.VISIBLE);
            }
        } else {
            if (mMenu != null && mMenu.getMenuView() != null) {
                mMenu.getMenuView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the list as changed and puts the adapter into loading state while resetToNormalMode
     * refreshes it. The loading flag is cleared in a posted runnable, so it only drops on a later
     * pass of the message loop. Expects detailBean to be non-null, which updateBookList checks
     * before sending.
     */
    private void applyUpdatedInfo(String name, String desc) {
        sDataChanged = true;
        setAdapterLoading(true);
        resetToNormalMode();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setAdapterLoading(false);
            }
        });

        detailBean.mBeanUpdate.mName = name;
        detailBean.mBeanUpdate.mDescription = desc;

        titleTv.setText(name);
        setDescriptionView(desc);

        APP.showToast(APP.getString(R.string.booklist_detail_update_sucess));
    }


    /**
     * The enabled and disabled states differ in text colour and background drawable as well as in
     * clickability.
     */
    private void setAddBookEnabled(boolean enabled) {
        if (enabled == true) {
            mAddBookView.setEnabled(true);
            mAddBookView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
            mAddBookView.setBackgroundResource(R.drawable.booklist_add_book_selector);
        } else {
            mAddBookView.setEnabled(false);
            mAddBookView.setTextColor(APP.getResources().getColor(R.color.color_dark_text_disable));
            mAddBookView.setBackgroundResource(R.drawable.booklist_add_book_unalbe);
        }
    }

    private void bindDetailToViews() {

        // Everything runs on the UI thread because mHttpListener calls this from the network
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                if (detailBean == null) {
                    noNetView.setVisibility(View.VISIBLE);
                    return;
                }

                noNetView.setVisibility(View.GONE);
                int type = detailBean.mType;
                // Type 2 shows the author line and type 1 hides it; any other type leaves its
                // visibility unchanged.
                if (2 == type) {
                    authorTv.setVisibility(View.VISIBLE);
                } else if (1 == type) {
                    authorTv.setVisibility(View.GONE);
                }
                // Advanced on every bind, including one that finds no books.
                pageIndex++;

                if (null != detailBean.mDetailBookList && detailBean.mDetailBookList.size() > 0) {
                    onItemsLoaded(detailBean.mDetailBookList.size());
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is built around the freshly parsed list each time rather than
                    // refreshing the old one, and the load-more listener is attached to the list
                    // just before that adapter is set.
                    bookListAdapter = new BookListAdapter(null, detailBean.mDetailBookList, ActivityDetailEdit.this,
                            true, bookListId);
                    bookListAdapter.setType(detailBean.mType);
                    listView.setILoadMoreListener(loadMoreListener);
                    listView.setAdapter(bookListAdapter);
                    bookListAdapter.notifyDataSetChanged();
                } else {
                    onItemsLoaded(0);
                }


                // The creation time is turned into a string before it is formatted.
                String time = BookListUtil.formatTime(String.valueOf(detailBean.mCreateTime));
                descriptionTv.setText(time);     //创建时间
                tagTv.setText(APP.getString(R.string.booklist_detail_tag)
                        + detailBean.mTag);
                mCollectNumView.setText(String.valueOf(detailBean.mFavNum));
                mCommentNumView.setText(String.valueOf(detailBean.mCommentNum));
                mLikeNumView.setText(String.valueOf(detailBean.mLikeNum));
                titleTv.setText(detailBean.mBeanUpdate.mName);
                setDescriptionView(detailBean.mBeanUpdate.mDescription);
                // The replenish icon shows open only for "yes", ignoring case; any other value
                // shows closed.
                if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
                    setReplenishIconDrawable(R.drawable.booklist_replenish_open);
                } else {
                    setReplenishIconDrawable(R.drawable.booklist_replenish_close);
                }

                // Same public test as updatePublicMenuVisibility, and it also sets the switch icon
                // to match.
                if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                    if (mMenu != null && mMenu.getMenuView() != null) {
                        mMenu.getMenuView().setVisibility(View.VISIBLE);
                    }
                    mSwitchIcon.setImageResource(R.drawable.booklist_switch_icon_visible);
                } else {
                    if (mMenu != null && mMenu.getMenuView() != null) {
                        mMenu.getMenuView().setVisibility(View.GONE);
                    }
                    mSwitchIcon.setImageResource(R.drawable.booklist_switch_icon_invisible);
                }
            }
        });
    }

    private void setReplenishIconDrawable(int icon) {
        // The bitmap for the resource id comes from VolleyLoader rather than straight from
        // resources.
        Bitmap bd = VolleyLoader.getInstance().get(APP.getAppContext(), icon);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bd);
        int size = Util.dipToPixel2(getApplicationContext(), 20);
        // Bounds are set by hand because setCompoundDrawables draws a drawable at its existing
        // bounds; here that is a 20 dp square placed above the text.
        bitmapDrawable.setBounds(0, 0, size, size);
        rightContentTv.setGravity(Gravity.CENTER_VERTICAL);
        rightContentTv.setText("   ");
        rightContentTv.setCompoundDrawables(null, bitmapDrawable, null, null);
    }

    /**
     * super.bindViews runs first because listView comes from the base class. The header is added
     * before any adapter, and the list starts with none until bindDetailToViews supplies one.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        headerView = View.inflate(APP.getAppContext(), R.layout.booklist_detail_edit_head, null);
        mCollectNumView = (TextView) headerView.findViewById(R.id.booklist_collect_num_tv);
        mCommentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment);
        mCommentNumView = (TextView) headerView.findViewById(R.id.booklist_comment_num_tv);
        mLikeNumView = (TextView) headerView.findViewById(R.id.booklist_like_num_tv);
        tagTv = (TextView) headerView.findViewById(R.id.booklist_tag_tv);
        titleTv = (TextView) headerView.findViewById(R.id.booklist_name_tv);
        subtitleTv = (TextView) headerView.findViewById(R.id.booklist_intruduce_tv);
        authorTv = (TextView) headerView.findViewById(R.id.ask_booklist_tv);
        descriptionTv = (TextView) headerView.findViewById(R.id.booklist_time_tv);
        mAddBookView = (TextView) headerView.findViewById(R.id.add_book);
        mSwitchIcon = (ImageView) headerView.findViewById(R.id.booklist_switch_iv);
        mNameEdit = (EditText) headerView.findViewById(R.id.booklist_name_etv);
        mIntroduceEdit = (EditText) headerView.findViewById(R.id.booklist_intruduce_etv);
        listView.addHeaderView(headerView);
        // The icon starts closed until the detail says otherwise.
        setReplenishIconDrawable(R.drawable.booklist_replenish_close);

        listView.setAdapter(null);
    }

    /**
     * The API object is created once and reused on retries from the no-network view; the "true"
     * flag is the same value getRequestType returns.
     */
    @Override
    public void loadData() {
        if (bookListApi == null) {
            bookListApi = new BookListApi();
        }
        bookListApi.requestDetail(bookListId, "true", mHttpListener);
    }

    @Override
    public String getRequestType() {
        return "true";
    }

    /**
     * Left empty, so a new intent does not change bookListId or reload the list.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }


    /**
     * Only sets the layout; the views are found later in bindViews.
     */
    @Override
    public void initData() {
        setContentView(R.layout.booklist_detail_edit);
    }

    /**
     * Calls on the header views set up in bindViews, so it must run after that method. The name is
     * capped at 15 characters and subtitleTv at 1000 through Util.limitInputLength.
     */
    @Override
    public void bindNoNetClick() {
        super.bindNoNetClick();
        mCommentLayout.setOnClickListener(clickListener);
        titleTv.setOnClickListener(clickListener);
        subtitleTv.setOnClickListener(clickListener);
        rightContentTv.setOnClickListener(clickListener);
        mSwitchIcon.setOnClickListener(clickListener);
        mAddBookView.setOnClickListener(clickListener);
        Util.limitInputLength(mNameEdit, 15);
        Util.limitInputLength(subtitleTv, 1000);
        //简介多行输入时可滚动
        mIntroduceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // Hides the soft keyboard whenever the list stops scrolling.
        listView.setIOnScrollIdleListener(new ViewLoadMore.ScrollIdleListener() {
            @Override
            public void onScrollIdle() {
                UiUtil.hideVirtualKeyboard(APP.getAppContext(), listView);
            }

        });

    }

    /**
     * Undoes edit mode: the name and description text views come back, their EditTexts are hidden,
     * add-book is enabled again, the menu follows the public state, and the adapter is refreshed.
     */
    public void resetToNormalMode() {
        mStatus = Status.STATUS_NORMAR;
        setAddBookEnabled(true);
        titleTv.setVisibility(View.VISIBLE);
        mNameEdit.setVisibility(View.GONE);
        subtitleTv.setVisibility(View.VISIBLE);
        mIntroduceEdit.setVisibility(View.GONE);
        updatePublicMenuVisibility();
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_edit));
        notifyAdapterChanged();
    }

    /**
     * The toolbar gets the edit title, the edit menu and a PlayTrendsView sized from dimension
     * resources. The view is registered with FloatingViewManager after it has been added to the
     * toolbar.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_detail_edit);
        mToolbar.inflateMenu(R.menu.menu_booklistdetail_edit);
        mPlayTrendsView = new PlayTrendsView(this);
        mPlayTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        mPlayTrendsView.setApplyTheme(false);
        mPlayTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        mPlayTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        mPlayTrendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomMenuView(mPlayTrendsView);
        FloatingViewManager.register(mPlayTrendsView);
    }

    public GuideUI mGuideView;

    /**
     * While the guide is showing, back only dismisses it and the event is consumed, so onKeyDown
     * never sees that back press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mGuideView != null && mGuideView.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mGuideView.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * If sEditedFromShare is set, the result is 4359 whatever mShareCount is. Otherwise an odd
     * mShareCount with a loaded detail returns 4361 with the current visibility under "canShare";
     * one switch to public gives count 1 and "public". An even count sets no result here.
     */
    @Override
    public void finish() {
        if (sEditedFromShare) {
            setResult(4359);
        } else {
            if (mShareCount % 2 == 1 && detailBean != null) {
                Intent intent = new Intent();
                intent.putExtra("canShare", detailBean.mBeanUpdate.mIsPublic);
                setResult(4361, intent);
            }
        }
        super.finish();
    }

    public void notifyAdapterChanged() {
        if (bookListAdapter != null) {
            bookListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    /**
     * 4358 is the request code used for adding books in handleClick. Any result code for it,
     * cancel included, marks the data changed, reloads and rebuilds the toolbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4358) {
            sDataChanged = true;
            sEditedFromShare = true;
            reload();
            initToolbar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Static, so a value left by an earlier instance is cleared before this one starts.
        sEditedFromShare = false;
        Intent intent = getIntent();
        // The extras are read before super.onCreate so bookListId and the name are already set
        // when the base class starts its own setup.
        bookListId = intent.getStringExtra("bookListId");
        mBookListName = intent.getStringExtra("bookListName");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through onBackRequested and is consumed; other keys keep the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackRequested();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNavigationClick(View view) {
        onBackRequested();
    }

    /**
     * A rapid repeat click is consumed and ignored; otherwise every menu item, whatever its id,
     * triggers shareBookList before the base handling runs.
     */
    @Override
    public boolean onToolMenuItemClick(MenuItem menuItem) {
        if (Util.inQuickClick()) {
            return true;
        }
        shareBookList();
        return super.onToolMenuItemClick(menuItem);
    }

    /**
     * Edits one book's introduction in window type 2. Gestures are disabled until the window is
     * dismissed.
     */
    public void showIntroduceEdit(final BeanDetailBook bean) {
        setGuestureEnable(false);
        final WindowBookListEdit dialog = new WindowBookListEdit(this);
        dialog.setIntruduce(bean.mBookIntruduce);
        dialog.setCurrentType(2);
        dialog.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
            @Override
            public void onClickComplete(WindowBookListEdit.Content content) {
                // When the passed bean's id is found in the list, that bean is marked modified
                // with the new description. Resubmitting with the unchanged name and description
                // then sends both as null, and hasLocalEdits now lets an empty list description
                // pass.
                if (dialog.getCurrentType() == 2) {
                    for (AbsBeanDetail currBean : detailBean.mDetailBookList) {
                        if (bean.mBookId.equals(currBean.mBookId) == true) {
                            bean.temp.modified = true;
                            bean.temp.description = content.description;
                        }
                    }
                    updateBookList(detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mDescription);
                }
            }

            @Override
            public void onClickCancel() {
                dismissEditWindowSelf();
            }
        });
        mControl.show(900000010, dialog);
    }

    /**
     * Does nothing until a detail has loaded, because the dialog is pre-filled from detailBean.
     */
    private void showEditDialog() {
        if (detailBean == null) {
            return;
        }

        setGuestureEnable(false);
        final WindowBookListEdit dialog = new WindowBookListEdit(this);
        dialog.setCurrentType(1);
        // The name is pre-filled from the title view's text, while the description comes from
        // detailBean; a null description becomes "".
        if (titleTv.getText() != null) {
            dialog.setBookListName(titleTv.getText().toString());
        }
        String mBookListIntruduce = detailBean.mBeanUpdate.mDescription;
        if (TextUtils.isEmpty(mBookListIntruduce)) {
            dialog.setIntruduce("");
        } else {
            dialog.setIntruduce(mBookListIntruduce);
        }
        dialog.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {

            @Override
            public void onClickComplete(WindowBookListEdit.Content content) {
                if (dialog.getCurrentType() == 1) {
                    WindowBookListEdit.BookListContent bookListContent = (WindowBookListEdit.BookListContent) content;

                    // A name that is empty or only whitespace is refused with a toast, and the
                    // window stays open for another try.
                    if (TextUtils.isEmpty(bookListContent.name.trim())) {
                        APP.showToast(APP.getString(R.string.booklist_detail_name_is_empty));
                        return;
                    }
                    updateBookList(bookListContent.name, bookListContent.description);
                }
            }

            @Override
            public void onClickCancel() {
                dismissEditWindowSelf();
            }
        });
        mControl.show(900000010, dialog);
    }

    /**
     * Shows a two-item switch popup over the anchor; the anchor decides whether it toggles the add
     * permission (rightContentTv) or the visibility (mSwitchIcon).
     */
    private void showSwitchPopup(final View anchor, String off, String on) {
        final BookListPopupMenu popupMenu;
        //计算popup菜单宽度
        final int yOffset;
        Paint p = new Paint();
        p.setTextSize(Util.sp2px(APP.getAppContext(), 12.0F));
        // Width is the wider of the two labels measured at 12 sp plus 15 dp on each side, but
        // never under 100 dp. At density 2, labels of 40 and 60 px give 60 + 60 = 120 px, which
        // the 200 px floor raises to 200.
        float popupW = Math.max(Math.max(p.measureText(off), p.measureText(on)) + Util.dipToPixel(APP.getAppContext(), 15.0F) * 2, Util.dipToPixel(APP.getAppContext(), 100.0F));
        // The negative offset moves the popup up by the anchor's height, so it opens over the
        // anchor instead of below it.
        yOffset = -anchor.getMeasuredHeight();
        int popup_id;
        // The night-mode layout is picked from the reading config when that config enables night
        // mode.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            popup_id = R.layout.booklist_detail_pop_switch_night;
        } else {
            popup_id = R.layout.booklist_detail_pop_switch;
        }
        View popupView = LayoutInflaterHelper.inflate(IreaderApplication.getInstance(), popup_id);
        popupMenu = new BookListPopupMenu(popupView, (int) popupW, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupMenu.setOffText(off);
        popupMenu.setOnText(on);
        popupMenu.setOnItemClickListener(new BookListPopupMenu.OnPopupItemClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before any check, so a blocked or skipped request still closes
                // it.
                popupMenu.dismiss();
                if (view == popupMenu.getOnView()) {
                    if (BookListUtil.isRequestBlocked()) {
                        return;
                    }
                    if (anchor == rightContentTv) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Already "yes" means the choice matches the stored state, so no request
                        // is sent.
                        if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
                            return;
                        }

                        // The bean is changed optimistically before the request. On failure the
                        // previous value is restored, so the local value matches the server.
                        final String prevCanAdd = detailBean.mBeanUpdate.mCanAdd;
                        detailBean.mBeanUpdate.mCanAdd = "yes";
                        BookListApi api = new BookListApi();
                        api.updateSwitch(detailBean, new HttpEventListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object retObj) {
                                // Type 0 restores the previous value with a failure toast. Under
                                // type 5, a non-"ok" msg restores it without a toast, and a null
                                // payload or parse error restores it with one. Any other type
                                // leaves the new value in place.
                                switch (msgType) {
                                    case 0:
                                        detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                    case 5:
                                        try {
                                            if (retObj != null) {
                                                String resultString = (String) retObj;
                                                JSONObject allObject = new JSONObject(resultString);
                                                String retMsg = allObject.getString("msg");
                                                if ("ok".equalsIgnoreCase(retMsg)) {
                                                    sDataChanged = true;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_can_add));
                                                    // Only the icon change goes through runOnUiThread;
                                                    // the bean field and the static flag are written on
                                                    // the callback's thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setReplenishIconDrawable(R.drawable.booklist_replenish_open);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                }
                            }
                        });
                    } else if (anchor == mSwitchIcon) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Visibility works like the add switch, but a successful change also bumps
                        // mShareCount and shows the menu, because only public lists expose it.
                        if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                            return;
                        }

                        final String prevIsPublic = detailBean.mBeanUpdate.mIsPublic;
                        detailBean.mBeanUpdate.mIsPublic = "public";
                        BookListApi api = new BookListApi();
                        api.updateSwitch(detailBean, new HttpEventListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object retObj) {
                                switch (msgType) {
                                    case 0:
                                        detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                    case 5:
                                        try {
                                            if (retObj != null) {
                                                String resultString = (String) retObj;
                                                JSONObject allObject = new JSONObject(resultString);
                                                String retMsg = allObject.getString("msg");
                                                if ("ok".equalsIgnoreCase(retMsg)) {
                                                    sDataChanged = true;
                                                    mShareCount++;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_all_see));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mMenu != null && mMenu.getMenuView() != null) {
                                                                mMenu.getMenuView().setVisibility(View.VISIBLE);
                                                            }
                                                            mSwitchIcon.setImageResource(R.drawable.booklist_switch_icon_visible);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                }
                            }
                        });
                    }

                } else if (view == popupMenu.getOffView()) {
                    if (BookListUtil.isRequestBlocked()) {
                        return;
                    }
                    if (anchor == rightContentTv) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Turning the add permission off mirrors turning it on; the icon changes
                        // back to closed only after the server answers "ok".
                        if ("no".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
                            return;
                        }

                        final String prevCanAdd = detailBean.mBeanUpdate.mCanAdd;
                        detailBean.mBeanUpdate.mCanAdd = "no";
                        BookListApi api = new BookListApi();
                        api.updateSwitch(detailBean, new HttpEventListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object retObj) {
                                switch (msgType) {
                                    case 0:
                                        detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                    case 5:
                                        try {
                                            if (retObj != null) {
                                                String resultString = (String) retObj;
                                                JSONObject allObject = new JSONObject(resultString);
                                                String retMsg = allObject.getString("msg");
                                                if ("ok".equalsIgnoreCase(retMsg)) {
                                                    sDataChanged = true;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_can_not_add));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setReplenishIconDrawable(R.drawable.booklist_replenish_close);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mCanAdd = prevCanAdd;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                }
                            }
                        });
                    } else if (anchor == mSwitchIcon) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Going private hides the menu and also counts toward mShareCount, so
                        // finish can tell whether the visibility ended up different.
                        if ("private".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                            return;
                        }

                        final String prevIsPublic = detailBean.mBeanUpdate.mIsPublic;
                        detailBean.mBeanUpdate.mIsPublic = "private";
                        BookListApi api = new BookListApi();
                        api.updateSwitch(detailBean, new HttpEventListener() {

                            @Override
                            public void onHttpEvent(int msgType, Object retObj) {
                                switch (msgType) {
                                    case 0:
                                        detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                    case 5:
                                        try {
                                            if (retObj != null) {
                                                String resultString = (String) retObj;
                                                JSONObject allObject = new JSONObject(resultString);
                                                String retMsg = allObject.getString("msg");
                                                if ("ok".equalsIgnoreCase(retMsg)) {
                                                    sDataChanged = true;
                                                    mShareCount++;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_self_see));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mMenu != null && mMenu.getMenuView() != null) {
                                                                mMenu.getMenuView().setVisibility(View.GONE);
                                                            }
                                                            mSwitchIcon.setImageResource(R.drawable.booklist_switch_icon_invisible);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mIsPublic = prevIsPublic;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        });

        // Any exception from showing the popup is swallowed, so the popup simply does not appear.
        try {
            popupMenu.showAsDropDown(anchor, 0, yOffset);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing before the first adapter exists.
     */
    private void setAdapterLoading(boolean loading) {
        if (bookListAdapter != null) {
            bookListAdapter.setLoading(loading);
        }
    }

    @Override
    public void handleClick(View v) {
        // The replenish list needs the loaded detail, the id and the name, because it is opened
        // with the total count and the add permission from detailBean.
        if (v == loadMoreLayout) {
            if (detailBean == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(mBookListName)) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookListNavigator.openReplenishList(APP.getCurrActivity(),
                    detailBean.mBeanUpdate.mTotalRepNum, bookListId, mBookListName, detailBean.mBeanUpdate.mCanAdd);
        } else if (v == titleTv || v == subtitleTv) {
            showEditDialog();
        } else if (v == mCommentLayout) {
            if (detailBean == null || TextUtils.isEmpty(bookListId)) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookListShareLauncher.open(ActivityDetailEdit.this, bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
        } else if (v == noNetView) {
            // When getNetType returns -1, a no-network toast is shown and no request is sent.
            if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
                return;
            }
            loadData();
        } else if (v == mSwitchIcon) {
            // For the visibility popup the "off" item is the for-self label and the "on" item is
            // the for-all label; the add-permission popup uses the close and open labels the same
            // way.
            showSwitchPopup(mSwitchIcon, APP.getString(R.string.booklist_detail_for_self),
                    APP.getString(R.string.booklist_detail_for_all));
        } else if (v == rightContentTv) {
            showSwitchPopup(rightContentTv, APP.getString(R.string.booklist_detail_close),
                    APP.getString(R.string.booklist_detail_open));
        } else if (v == mAddBookView) {
            // Request code 4358 is the one onActivityResult matches to reload after books are
            // added.
            startAddBookActivity(2, 4358);
        }
    }
}
