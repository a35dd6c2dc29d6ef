/*
 * Activity screen that lists a cartoon's chapters and its bookmarks on two swipeable pages, with
 * chapters at index 0 and bookmarks at index 1. onCreate reads the cartoon id, name and reading
 * chapter from the intent, builds both pages, binds them to the view pager and tab strip, then
 * starts a ChapterLoader whose callback posts messages that handleMessage routes into
 * onChaptersLoaded. The loading, error and loaded states share one overlay view, which is shown,
 * switched or hidden as the loader runs or is retried. Tapping a chapter or bookmark opens it
 * through BookOfflineHelper and closes this screen; long-pressing a bookmark offers deleting it or
 * clearing them all, which updates both the cloud note records and the local database. The toolbar
 * menu flips the stored chapter order for this cartoon, and download results refresh the matching
 * visible row and the badge count.
 */
package com.torbedor.iReader.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import c5.BookOfflineHelper;
import c5.ChapterLoader;
import c5.DownloadCallback;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import h5.DownloadCenter;
import h5.DownloadManager;
import h5.PointManager;

import i5.BookContent;
import i5.BookMarkAdapter;
import i5.BookPresenter;

import util.StringUtil;

import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torbedor.iReader.cloud3.CloudUtil;
import cloudnote.CloudNoteManager;

import z5.AutoBuySettings;

public class ActivityCartoonChapters extends BookContent {
    public View mHeader;
    public SlidingTabStrip mSlidingTab;
    public ZYViewPager mViewPager;
    public ChapterPagerAdapter mPagerAdapter;
    /**
     * Download button pinned to the bottom-right of the chapter page. It stays GONE until
     * onChaptersLoaded receives a non-empty chapter list.
     */
    public FrameLayout mDownloadIcon;
    /**
     * Badge inside the download button. Its count is re-read from PointManager on resume, after
     * chapters load and after each download result.
     */
    public UIPointFrameLayout mDownloadPoint;
    public FrameLayout mChapterContainer;
    public FrameLayout mMarkContainer;
    public ListView mChapterListView;
    public ListView mMarkListView;
    /**
     * Pages handed to the pager, in order: the chapter container at index 0 and the bookmark
     * container at index 1. getPageTitle and updateSortMenuVisibility both rely on this order.
     */
    public ArrayList<View> mPageViews;
    public BookPresenter mChapterAdapter;
    public int mPaddingPx;
    /**
     * Kept as a string but passed to Integer.parseInt in several places, so a non-numeric id
     * throws NumberFormatException.
     */
    public String mCartoonId;
    public int mPosition;
    /**
     * Null when the cartoon has no book record in the database. After a single bookmark is
     * deleted, the list is replaced by a fresh query.
     */
    public List<BookMark> mBookMarks; // 存储查询到的BookMark
    public BookMarkAdapter mBookMarkAdapter;
    /**
     * Paint id of the chapter being read. It is 0 when the intent omits it, because Bundle.getInt
     * defaults to 0.
     */
    public int mReadingChapterId;
    public String mBookName;
    /**
     * One overlay shared by the progress and error states, stacked above the chapter list.
     */
    public View mLoadingView;
    /**
     * Index of the pager page last selected; it starts at 0. onDownloadResult reads it to skip row
     * updates while the bookmark page is showing.
     */
    public int mCurrentPage;
    /**
     * Loader callback that only refreshes the download manager and forwards the result as a
     * message, so the list itself is updated later in handleMessage.
     */
    public DownloadCallback mDownloadCallback = new DownloadCallback() {
        @Override
        public void onResult(int action, ParserPaints paints, String msg) {
            // Actions 4 and 2 refresh the download manager for this cartoon first and then post
            // different message codes. Action 1 only posts a message; other actions are ignored.
            switch (action) {
                case 4:
                    DownloadManager.getInstance().refresh(mCartoonId);
                    APP.sendMessage(910008, paints);
                    break;
                case 2:
                    DownloadManager.getInstance().refresh(mCartoonId);
                    APP.sendMessage(910009, paints);
                    break;
                case 1:
                    APP.sendMessage(910010, paints);
                    break;
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        boolean stop = false;
        // Both chapter-result codes feed onChaptersLoaded. The third code is consumed without
        // doing anything, so no error state is shown for it here.
        switch (msg.what) {
            case 910008:
            case 910009:
                onChaptersLoaded((ParserPaints) msg.obj);
                stop = true;
                break;
            case 910010:
                stop = true;
                break;
        }
        // Codes not consumed above fall through to the base class handler.
        return stop || super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_chapter_layout);
        mHeader = findViewById(R.id.ll_header);
        mHeader.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        mSlidingTab = (SlidingTabStrip) findViewById(R.id.sliding_cartoon_chapter_tab);
        mViewPager = (ZYViewPager) findViewById(R.id.cart_down_view_pager);
        mPaddingPx = Util.dipToPixel2(getApplicationContext(), 15);
        // The intent must be read first, because initChapterViews parses mCartoonId and hands
        // mReadingChapterId to the chapter adapter.
        loadIntentData(getIntent());
        initChapterViews();
        // The pager adapter and both page views are built in initChapterViews, so they already
        // exist when they are bound here.
        setupViewPager();
        // The progress overlay is shown before the loader starts. It is hidden again only by
        // onChaptersLoaded or replaced by the error state.
        showLoadingProgress();
        ChapterLoader loader = new ChapterLoader(new ChapterLoader.Params(true, false, mCartoonId));
        loader.setCallback(mDownloadCallback);
        loader.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the chapter rows and re-reads the badge count each time the screen returns to
        // the foreground.
        mChapterAdapter.notifyDataSetChanged();
        if (mDownloadPoint != null) {
            mDownloadPoint.setPoint(PointManager.getInstance().getPointCount(mCartoonId));
        }
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        // The title bar background comes from ThemeUtil, so it is fetched again after a day/night
        // switch.
        mHeader.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    /**
     * {@link ChapterPagerAdapter} 负责将{@link #mPageViews}中不同类型的View动态显示和更新。
     *
     */
    public class ChapterPagerAdapter extends PagerAdapter {
        public List<View> views;

        /**
         * 更新显示新的views，并通知刷新
         *
         * @param views 新需要显示到ViewPager中的views
         */
        public void changeDataAndNotifyChanged(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page order in mPageViews: 0 is the chapter page, 1 is the bookmark
            // page, and any other index gets an empty title.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.read_chap);
                case 1:
                    return getResources().getString(R.string.read_mark);
                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            // Reports 0 pages until a list has been supplied.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The guard skips removal when the list has been replaced by a shorter one and the
            // position no longer exists.
            if (position < views.size())
                container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view objects are reused; they are added to the container here and removed
            // again in destroyItem.
            View v = views.get(position);
            container.addView(v);
            return v;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Fields keep their previous values when the new intent has no extras.
        loadIntentData(intent);
        mChapterAdapter.setReadingChapterId(mReadingChapterId);
        mChapterAdapter.notifyDataSetChanged();
        // The offset is one third of the list's measured height. For example, a 900 px tall list
        // gives 300, so the target row sits 300 px below the top edge.
        int tpos = (int) (0 + mChapterListView.getMeasuredHeight() / 3);
        // mReadingChapterId is passed directly as the list position here.
        mChapterListView.setSelectionFromTop(mReadingChapterId, tpos);
    }

    private void loadIntentData(Intent intent) {
        // A null intent and an intent without extras are treated the same way, leaving all three
        // fields unchanged.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            mCartoonId = extras.getString("cartoonId");
            mBookName = extras.getString("bookName");
            mReadingChapterId = extras.getInt("readingChapterId");
        }
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    private void initChapterViews() {
        mPagerAdapter = new ChapterPagerAdapter();
        mPageViews = new ArrayList<>();
        mChapterContainer = new FrameLayout(getApplicationContext());
        mChapterListView = new ListView(getApplicationContext());
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        mLoadingView = layoutInflater.inflate(R.layout.loading_anim_layout, null);
        mChapterListView.setCacheColorHint(0);
        mChapterListView.setSelector(new ColorDrawable(0x00000000));
        mChapterListView.setCacheColorHint(0);
        mChapterListView.setSelector(new ColorDrawable(0x00000000));
        mChapterListView.setVerticalScrollBarEnabled(false);
        mChapterListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_common_divider_line)));
        mChapterListView.setDividerHeight(1);
        mChapterListView.setVerticalScrollBarEnabled(false);
        mChapterListView.setHorizontalScrollBarEnabled(false);
        mChapterListView.setScrollingCacheEnabled(false);
        mChapterListView.setFadingEdgeLength(0);
        mChapterListView.setScrollbarFadingEnabled(false);
        mChapterListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Tapping a chapter opens it by the item's own cartoon id and paint id, with a third
        // argument of 1, and then closes this screen.
        mChapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                CartoonPaint paint = mChapterAdapter.getItem(index);
                BookOfflineHelper.openChapter(Integer.parseInt(paint.mCartoonId), paint.mPaintId, 1);
                AutoBuySettings.getInstance().logClick("CLI_chapter_click", "chapList");
                finish();
            }
        });

        // The adapter is created with the reading chapter id and stays empty until setPaints is
        // called from onChaptersLoaded or from a sort toggle.
        mChapterAdapter = new BookPresenter(getApplicationContext(), mReadingChapterId);
        mChapterListView.setAdapter(mChapterAdapter);
        mDownloadIcon = (FrameLayout) View.inflate(getApplicationContext(), R.layout.cartoon_chapter_download_icon, null);
        mDownloadPoint = (UIPointFrameLayout) mDownloadIcon.findViewById(R.id.point_down_num);
        FrameLayout.LayoutParams paramsUI = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the download button in the bottom-right corner of the chapter page.
        paramsUI.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mDownloadIcon.setLayoutParams(paramsUI);
        mDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queues the whole cartoon in DownloadCenter and records a behavior event.
                DownloadCenter.getInstance().downloadBook(mCartoonId);
                BEvent.event("dwnMenu_click");
            }
        });
        mDownloadIcon.setVisibility(View.GONE);
        // Add order sets drawing order: the list at the bottom, then the download button, then the
        // loading overlay on top, so the overlay covers both while visible.
        mChapterContainer.addView(mChapterListView);
        mChapterContainer.addView(mDownloadIcon);
        mChapterContainer.addView(mLoadingView);
        mPageViews.add(mChapterContainer);

        // 获取书签信息
        BookItem bookInfo = DBAdapter.getInstance().queryBookID(Integer.parseInt(mCartoonId));
        // Bookmarks are looked up by the local book record id, not by the cartoon id. If no record
        // exists the query is skipped and mBookMarks stays null.
        mBookMarks = bookInfo != null ? DBAdapter.getInstance().queryBookMarksA(bookInfo.mID) : null;
        mMarkContainer = new FrameLayout(getApplicationContext());
        // A null or empty result gets the placeholder page. In that case no mark list or bookmark
        // adapter is created.
        if (mBookMarks == null || mBookMarks.size() <= 0) {
            showEmptyMarksView();
        } else {
            mMarkListView = new ListView(getApplicationContext());
            mMarkListView.setCacheColorHint(0);
            mMarkListView.setSelector(new ColorDrawable(0x00000000));
            mMarkListView.setVerticalScrollBarEnabled(false);
            mMarkListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_common_divider_line)));
            mMarkListView.setDividerHeight(1);
            mMarkListView.setVerticalScrollBarEnabled(false);
            mMarkListView.setHorizontalScrollBarEnabled(false);
            mMarkListView.setScrollingCacheEnabled(false);
            mMarkListView.setFadingEdgeLength(0);
            mMarkListView.setScrollbarFadingEnabled(false);
            mMarkListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // Reads the BookMark stored under tag_key on the row view. Rows without one
                    // are ignored and the screen stays open.
                    BookMark bookMark = (BookMark) view.getTag(R.id.tag_key);
                    if (bookMark != null) {
                        // The stored position string is split by parsePosition; its first two
                        // values are passed to openChapter with the cartoon id.
                        int[] pos = BookOfflineHelper.parsePosition(bookMark.mPositon);
                        BookOfflineHelper.openChapter(Integer.parseInt(mCartoonId), pos[0], pos[1]);
                        finish();
                    }
                }
            });
            mMarkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    BookMark bookMark = (BookMark) view.getTag(R.id.tag_key);
                    if(bookMark != null){
                        showBookMarkMenu(bookMark);
                    }
                    // Returns true even when the row has no bookmark, so the long press is always
                    // consumed and no item click follows it.
                    return true;
                }
            });
            mBookMarkAdapter = new BookMarkAdapter(getApplicationContext(), mCartoonId);
            mMarkListView.setAdapter(mBookMarkAdapter);
            mBookMarkAdapter.setBookMarks(mBookMarks);
            mMarkContainer.addView(mMarkListView);
        }
        mPageViews.add(mMarkContainer);
        // The bookmark page is always appended second, whether it holds a list or the placeholder,
        // which keeps the page count at two.
        mPagerAdapter.changeDataAndNotifyChanged(mPageViews);
    }

    /**
     * 与ViewPager建立连接，及其他ViewPager控件相关设置
     */
    private void setupViewPager() {
        mViewPager.setAdapter(mPagerAdapter);
        // The tab strip must be linked after the pager has its adapter, so it can read the page
        // count and titles.
        mSlidingTab.setViewPager(mViewPager);
        mSlidingTab.setDelegateTabClickListener(new SlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
        // The strip takes the page listener as a delegate, so page changes reach this code through
        // the strip.
        mSlidingTab.setDelegatePageListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the page so onDownloadResult knows whether chapter rows are visible,
                // then updates the sort menu item.
                mCurrentPage = position;
                updateSortMenuVisibility(mCurrentPage);
            }
        });
    }

    /**
     * 章节数据加载完成后刷新目录列表
     *
     * @param paints 加载到的章节数据
     */
    private void onChaptersLoaded(ParserPaints paints) {
        // The overlay is hidden first; showLoadError makes it visible again if no chapters
        // arrived.
        hideLoadingView();
        if (paints != null && paints.mCartoonName != null) {
            // 章节加载完成，重置Toolbar标题等
            mToolbar.setTitle(StringUtil.formatTitle(paints.mCartoonName));
        }
        // A null result and an empty chapter list both end in the error state.
        List<CartoonPaint> paintsTemp = paints == null ? null : paints.getPaints();
        if (paintsTemp != null && paintsTemp.size() > 0) {
            // Reversal happens before the search below, so the found index matches the displayed
            // order. For paint ids [101, 102, 103] with reading id 103, the position is 2 in
            // normal order and 0 when reversed.
            if (CartoonHelper.isReversed(mCartoonId)) {
                Collections.reverse(paintsTemp);
            }
            mChapterAdapter.setPaints(paintsTemp);
            // Stays 0 when the reading chapter is not in the list, so the list then starts at its
            // first row.
            int pos = 0;
            for (int i = 0, count = paintsTemp.size(); i < count; i++) {
                if (mReadingChapterId == paintsTemp.get(i).mPaintId) {
                    pos = i;
                    break;
                }
            }
            if (pos < 0) {
                pos = 0;
            }
            // The measured height is 0 if the list has not been laid out yet, and then the row is
            // placed at the very top.
            int tpos = 0 + mChapterListView.getMeasuredHeight() / 3;
            mChapterListView.setSelectionFromTop(pos, tpos);
            // The download button and its badge appear only once chapters exist.
            mDownloadIcon.setVisibility(View.VISIBLE);
            mDownloadPoint.setPoint(PointManager.getInstance().getPointCount(mCartoonId));
            return;
        }
        showLoadError();
    }

    private void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    private void showLoadError() {
        // Switches the shared overlay from its progress state to its error state: container and
        // message shown, progress bar hidden.
        View layoutContainer = mLoadingView.findViewById(R.id.layout_loading_container);
        layoutContainer.setVisibility(View.VISIBLE);
        mLoadingView.findViewById(R.id.material_progressbar).setVisibility(View.GONE);
        ImageView imageView = (ImageView) mLoadingView.findViewById(R.id.loading_anim_image);
        TextView textView = (TextView) mLoadingView.findViewById(R.id.loading_anim_txt);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.cartoon_chapter_error_prompt);
        String str = getResources().getString(R.string.cartoon_chapter_load_error);
        SpannableStringBuilder stylestrBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color
                .parseColor("#e8554d"));
        // Colors the text after the first comma. For a 10-character string with a comma at index
        // 4, the span covers 5 to 10; with no comma, indexOf returns -1 and the whole string is
        // colored.
        stylestrBuilder.setSpan(foregroundColorSpan, str.indexOf(',') + 1, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(stylestrBuilder);
        textView.setVisibility(View.VISIBLE);
        // Tapping the message retries with the same loader parameters as onCreate, and the result
        // again arrives through mDownloadCallback.
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingProgress();
                ChapterLoader loader = new ChapterLoader(new ChapterLoader.Params(true, false, mCartoonId));
                loader.setCallback(mDownloadCallback);
                loader.start();
            }
        });
        // 显示整个加载页面
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void showLoadingProgress() {
        // The opposite of showLoadError: the overlay stays visible but shows only the progress
        // bar.
        mLoadingView.setVisibility(View.VISIBLE);
        View layoutContainer = mLoadingView.findViewById(R.id.layout_loading_container);
        layoutContainer.setVisibility(View.GONE);
        mLoadingView.findViewById(R.id.material_progressbar).setVisibility(View.VISIBLE);
    }

    private void showEmptyMarksView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        // Inflates a fresh copy of the loading layout and turns it into a static empty-state page
        // with its own icon and text.
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.loading_anim_layout, null);
        layout.findViewById(R.id.material_progressbar).setVisibility(View.GONE);
        layout.findViewById(R.id.layout_loading_container).setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) layout.findViewById(R.id.loading_anim_image);
        TextView textView = (TextView) layout.findViewById(R.id.loading_anim_txt);
        imageView.setImageResource(R.drawable.bookmarks_empty_icon);
        textView.setText(R.string.tip_book_no_mark);
        // Clears the container first, so repeated calls leave a single placeholder and any
        // existing mark list is removed.
        mMarkContainer.removeAllViews();
        mMarkContainer.addView(layout);
    }

    /**
     * Returns the local book id whose marks should be deleted from the database, or 0 when the id
     * is empty or no book record exists.
     */
    private long deleteCartoonMarks(String cartoonId) {
        if(StringUtil.isEmpty(cartoonId)){
            return 0;
        }
        BookItem bookItem = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (bookItem == null) return 0;
        // Builds a cloud mark id for every stored bookmark from the cartoon id and the mark
        // position, then hands the whole list to CloudNoteManager.saveMarks with a type value of
        // 1.
        ArrayList<String> markIds = new ArrayList<>();
        List<BookMark> marks = DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
        int markLength = marks == null ? 0 : marks.size();
        for (int i = 0; i < markLength; i++) {
            markIds.add(CloudUtil.getMarkId(cartoonId, marks.get(i).mPositon));
        }
        CloudNoteManager.getInstance().saveMarks(cartoonId, 1, markIds);
        return bookItem.mID;
    }

    private void deleteMarkRecord(String cartoonId, BookMark bookMark) {
        if(StringUtil.isEmpty(cartoonId)){
            return;
        }
        // Builds the single cloud mark id for this bookmark the same way deleteCartoonMarks does,
        // and hands it to removeMarks as a one-element list.
        String markId = CloudUtil.getMarkId(cartoonId, bookMark.mPositon);
        ArrayList<String> markIds = new ArrayList<>();
        markIds.add(markId);
        CloudNoteManager.getInstance().removeMarks(1, cartoonId, markIds);
    }

    public void showBookMarkMenu(final BookMark bookMark) {
        if (bookMark == null) {
            return;
        }

        // LinkedHashMap keeps insertion order, so delete is listed above clear. The keys 1 and 2
        // come back as the item id in the listener's switch.
        Map<Integer, String> items = new LinkedHashMap<>();
        items.put(1, APP.getResources().getString(R.string.mark_delete));
        items.put(2, APP.getResources().getString(R.string.mark_clear));
        mListDialogHelper = new ListDialogHelper(ActivityCartoonChapters.this, items);
        OnZYItemClickListener listener = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                DBAdapter DB = DBAdapter.getInstance();
                // Key 1 removes this one bookmark, key 2 asks for confirmation before clearing all
                // bookmarks, and any other id does nothing.
                switch ((int) id) {
                    case 1:
                        // The cloud record is removed before the database row, both keyed from the
                        // same BookMark.
                        deleteMarkRecord(mCartoonId, bookMark);
                        DB.deleteBookMark(bookMark.mID);
                        BookItem bookItem = DB.queryBookID(Integer.parseInt(mCartoonId));
                        // Re-queries the bookmarks instead of editing the list in place, so the
                        // page shows exactly what the database now holds.
                        mBookMarks = DB.queryBookMarksA(bookItem.mID);
                        // When the last bookmark is gone, the list page is swapped for the
                        // placeholder.
                        if (mBookMarks == null || mBookMarks.size() < 1) {
                            showEmptyMarksView();
                        }
                        mBookMarkAdapter.setBookMarks(mBookMarks);
                        break;
                    case 2:
                        confirmClearMarks(APP.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                    default:
                        break;
                }
            }

        };
        mListDialogHelper.buildDialogSys(ActivityCartoonChapters.this, listener).show();
    }

    private void confirmClearMarks(String btnLeft) {
        // Shows a confirmation dialog with the clear-marks title and the given message. The
        // listener below does the actual clearing.
        APP.showDialog_custom(
                APP.getString(R.string.mark_clear),
                btnLeft,
                R.array.alert_btn_d,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int msgId, Object msg) {
                        // Only event id 11 runs the clear; every other dialog event is ignored.
                        if (msgId == 11) {
                            DBAdapter DB = DBAdapter.getInstance();
                            // Sends the cloud mark ids first and gets back the local book id used
                            // for the database delete.
                            long bookId = deleteCartoonMarks(mCartoonId);
                            boolean result = DB.deleteBookMarkByBookId(bookId);
                            if (result) {
                                // The shared list is emptied in place, and only when the database
                                // reports success, before the placeholder is shown.
                                if (mBookMarks != null) {
                                    mBookMarks.clear();
                                }
                                showEmptyMarksView();
                            }
                            mBookMarkAdapter.setBookMarks(mBookMarks);
                        }
                    }
                }, true, null);
    }

    /*
     * 更新目录排序功能菜单显示
     */
    public void updateSortMenuVisibility(int index) {
        final MenuItem sortItem = mToolbar.getMenu()
                .findItem(R.id.menu_cartoon_sort_id);
        // Page 0 is the chapter list: the sort item is shown and enabled, and a click event is
        // logged with the cartoon id.
        if (index == 0) { // 目录时，显示正序，倒序字样
            sortItem.setVisible(true);
            sortItem.setEnabled(true);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            EventLogger.clickEvent("read_note", "阅读页目录想法", mCartoonId, "catalog", "目录", "catalog", "目录", null);
        } else { // 我的书签时，隐藏正序，倒序字样
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    sortItem.setVisible(false);
                }
            });
            // On the bookmark page the sort item is disabled and hidden at once, and a
            // bookmark_view event is recorded.
            sortItem.setEnabled(false);
            sortItem.setVisible(false);
            BEvent.event("bookmark_view");
        }
    }

    @Override
    public void assembleToolbar() {
        // Starts with the name from the intent; onChaptersLoaded later replaces it with the loaded
        // cartoon name when one is present.
        mToolbar.setTitle(StringUtil.formatTitle(mBookName));
        // Chooses the sort item's title from the stored order for this cartoon, using the same
        // mapping that onToolMenuItemClick applies after each flip.
        String sortTitle = CartoonHelper.isReversed(mCartoonId) ? APP.getString(R.string.cartoon_chapter_sort) :
                APP.getString(R.string.cartoon_chapter_sort_r);
        mToolbar.inflateMenu(R.menu.menu_cartoon_chap);
        mToolbar.getMenu().findItem(R.id.menu_cartoon_sort_id).setTitle(sortTitle);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Does nothing until the adapter holds at least one chapter. It returns true in every
        // case, so the click is always reported as handled.
        BookPresenter adapter = mChapterAdapter;
        List<CartoonPaint> paintsTemp = adapter == null ? null : adapter.getPaints();
        if (paintsTemp != null && paintsTemp.size() > 0) {
            boolean isReverseOrder = CartoonHelper.isReversed(mCartoonId);
            // Stores the flipped order for this cartoon, so onChaptersLoaded and assembleToolbar
            // pick it up next time.
            CartoonHelper.setReversed(mCartoonId, !isReverseOrder);
            // The title follows the new state: a previously reversed list is now in normal order
            // and gets sort_r, and a previously normal list gets sort.
            if (isReverseOrder) {
                item.setTitle(R.string.cartoon_chapter_sort_r);
            } else {
                item.setTitle(R.string.cartoon_chapter_sort);
            }
            EventLogger.clickEvent("read_note", "阅读页目录想法", mCartoonId, "order", "正倒序", "catalog", "目录", null);
            if (paintsTemp != null && paintsTemp.size() > 0) {
                // Reverses the adapter's own list in place and passes it back to setPaints so the
                // rows redraw in the new order.
                Collections.reverse(mChapterAdapter.getPaints());
                mChapterAdapter.setPaints(mChapterAdapter.getPaints());
            }
        }
        return true;
    }

    @Override
    public void onDownloadResult(CartoonDownloadResult result) {
        // Rows are only updated while the chapter page is selected.
        if (result != null && mCurrentPage == 0) {
            // getChildCount covers only the rows currently laid out, so chapters scrolled off
            // screen are not touched here; they redraw when bound again.
            int count = mChapterListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = (View) mChapterListView.getChildAt(i);
                CartoonPaint paints = (CartoonPaint) v.getTag(R.id.tag_key);
                // A row matches when both the paint id and the cartoon id equal the result's. Only
                // the first match is updated in place, without rebuilding the list.
                if (result.mPaintId == paints.mPaintId && paints.mCartoonId.equals(result.mCartoonId)) {
                    mChapterAdapter.updateDownloadState(v, paints, result.mDOWNLOAD_INFO);
                    break;
                }
            }
        }
        // The badge is refreshed for every result, even when no visible row matched.
        if (mDownloadPoint != null) {
            mDownloadPoint.setPoint(PointManager.getInstance().getPointCount(mCartoonId));
        }
    }

}
