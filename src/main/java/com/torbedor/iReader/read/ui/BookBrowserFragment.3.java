package com.torbedor.iReader.read.ui;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import b9.BookPageListener;

import c6.DownloadManager3;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.report.report.ReportField;

import i9.PendantData;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import k8.BookContent;

import app.fee.BookBrowserPresenter;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {

    public boolean addedToBookshelf;

    public boolean isBookLoaded;

    public boolean autoFlag;

    public BookContent bookController;

    public LayoutCore layoutCore;

    public static boolean isDefaultAdShown;
    public IReadWidget readWidget;

    public long lastAdShownTime;

    public footer.recommend.ChapterFooterRec recommendHelper;

    public static class ConfigChangeListener implements x6.ChapterBanner.OnConfigChangeListener {

        public WeakReference<BookBrowserFragment> fragment;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            this.fragment = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void onConfigChanged(boolean isManul, ArrayList<Integer> changedList) {
            if (fragment != null && fragment.get() != null
                    && fragment.get().layoutCore != null) {
                if (changedList.contains(getPageTurnCount(fragment.get()))) {
                    fragment.get().layoutCore.applyConfigChange();
                }
            }
        }
    }

    public ConfigChangeListener configObserver;

    public x6.ChapterBanner bookChangeNotifier;

    public b9.BookOpener bookOpener;

    public ViewGroup contentContainer;

    public ConfigChanger configChanger;

    public SystemBarTintManager systemBarTintManager;

    public IAdView adView;

    public String adInsertPageKey = "ad_insert_page_new";

    public int viewWidth = -1, chapterIndex3 = -1, pageCount;

    public boolean downloadDone;

    public View contentView;

    public String bookId2, bookPath;

    public JNIDividePageCallback dividePageCallback;

    public JNINavigationCallback navigationCallback;

    public boolean bookOpened, hasReachedEndOnce, hasPendingTurnPageEnable,
			hasPendingRefresh;

	public BookView bookView;

    public boolean isAdShowing;
    public Time currentTime = new Time();
	public static final String DICT_DIR = "dict";
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";

    public PendantData.ReadAdListener adDrawCache;

    public int displayMode = 1;

    public boolean canShowGuide = true;

    public Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            layoutCore.onRefreshPage(true);
            isMenuShown2 = false;
        }
    };

    public class DownloadCancelListener implements APP.CancelCallback {
        @Override
        public void onCancel(Object obj) {
            y5.ChapDownloadTasks.getInstance().cancel((String) obj);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    public WindowBase bookMenuWindow;

    public b9.BookPageHandler bookPageListener;

    public final PageView.AdPageVideoBitmapCallback videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
        @Override
        public boolean drawVideoBitmap(Canvas canvas, int index) {
            if (getVideoCacheEntity(BookBrowserFragment.this) != null && (getVideoCacheEntity(
                    BookBrowserFragment.this).isDrawDefaultRect() || getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)) {
                return drawVideoEntity(BookBrowserFragment.this, canvas, getVideoCacheEntity(BookBrowserFragment.this));
            }
            return false;
        }

        @Override
        public boolean isNeedDrawVideoBitmap(int index) {
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                if (layoutCore != null && layoutCore.getPageAdList(index) != null
                        && layoutCore.getPageAdList(index).length > 0) {
                    JNIAdItem[] adItems = layoutCore.getPageAdList(index);
                    for (JNIAdItem adItem : adItems) {
                        if (adItem != null && adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                            if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                                setVideoCacheEntity(BookBrowserFragment.this, AdUtil
                                        .getAdVideoDrawingCache(getAdPosManager(BookBrowserFragment.this),
                                                getActivity(), adItem.adId));
                            } else if(AdIdSpec.getAdType(adItem.adId) == 150994944){
                                if (recommendHelper != null){
                                    setVideoCacheEntity(BookBrowserFragment.this,
                                            recommendHelper.getRewardAdEntity(adItem.adId));
                                }

                            }else {
                                setVideoCacheEntity(BookBrowserFragment.this, AdUtil
                                        .getAdVideoDrawingCache(getAdPosManager2(BookBrowserFragment.this),
                                                getActivity(), adItem.adId));
                            }
                            if (getVideoCacheEntity(BookBrowserFragment.this) != null
                                    && (getVideoCacheEntity(BookBrowserFragment.this).isDrawDefaultRect()
                                    || getVideoCacheEntity(BookBrowserFragment.this).getVideoBitmap() != null)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
            return false;
        }
    };

    public boolean isReady;

    public boolean keywordsLoaded;

    public ArrayMap<String, String> keywordMap = new ArrayMap<>();

    public ArrayMap<String, RectF> keywordRectMap = new ArrayMap<>();

    public BookBrowserFragment() {
        setPresenter(new BookBrowserPresenter(this));
    }

    public static ConfigChangeListener getConfigObserver(BookBrowserFragment fragment) {
        return fragment.configObserver;
    }

    public static FragmentPresenter getPresenterField(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static b9.BookOpener getSettingsHelper(BookBrowserFragment fragment) {
        return fragment.bookOpener;
    }

    public static IAdView getAdView(BookBrowserFragment fragment) {
        return fragment.adView;
    }

    public static int setLastPageIndex(BookBrowserFragment fragment, int viewWidth1) {
        fragment.viewWidth = viewWidth1;
        return viewWidth1;
    }

    public static SystemBarTintManager getSystemBarTint(BookBrowserFragment fragment) {
        return fragment.systemBarTintManager;
    }

    public static x6.ChapterBanner getConfigManager(BookBrowserFragment fragment) {
        return fragment.bookChangeNotifier;
    }

    public static boolean setChapterLoading(BookBrowserFragment fragment, boolean hasPendingRefresh1) {
        fragment.hasPendingRefresh = hasPendingRefresh1;
        return hasPendingRefresh1;
    }

    public static void showChapterList(BookBrowserFragment fragment, ArrayList list, boolean second, String title, int anchorX, int anchorY) {
        fragment.showChapterItems(list, second, title, anchorX, anchorY);
    }

    public static boolean checkVersion(BookBrowserFragment fragment, int chapterIndex2) {
        return fragment.isChapterTokenExpired(chapterIndex2);
    }

    public static int getChapterIndex(BookBrowserFragment fragment) {
        return fragment.chapterIndex3;
    }

    public static void applyMenuBar(BookBrowserFragment fragment, ReadMenu_Bar menuBar2) {
        fragment.applyBarPadding(menuBar2);
    }

    private boolean isVerticalLayout() {
        if (bookController != null) {
            if (bookController.hasOwnLayout()) {
                return bookController.isVertical();
            }
        }
        return ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    private void postDelayedRun(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
        getHandler().postDelayed(runnable, 200);
    }

    /**
     * 展示标记弹窗
     */
    private final void showTaggingPopup(String content, Rect rect, View.OnClickListener clickListener) {
        final int screenWidth = bookView.getMeasuredWidth();
        final int screenHeight = bookView.getMeasuredHeight();
        final int popPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_15);
        final int topBottomPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_10);
        final int windowWidth = DeviceInfor.DisplayWidth(getActivity()) - 4 * popPadding;
        final TaggingLayout taggingLayout = new TaggingLayout(getActivity());
        final TaggingView taggingView = new TaggingView(getActivity().getApplicationContext(),
                content, windowWidth);
        int popupWidth = taggingView.mWidth + 2 * popPadding;
        int popupHeight = taggingView.mHeight + 2 * topBottomPadding
                + taggingLayout.getTriangleHeight();

        int x = rect.left + (rect.right - rect.left) / 2 - popupWidth / 2;
        final int y = rect.top - popupHeight - 5;
        float pivotY = 1.0f;
        int triangleSize = taggingLayout.getTriangleWidth();

        if (x < 0) {
            x = popPadding;
        } else if (x + popupWidth > screenWidth) {
            x = screenWidth - popupWidth - popPadding;
        }

        int trianglePos = rect.left + (rect.right - rect.left) / 2 - (x + triangleSize / 2);

        taggingLayout.setTriangle(trianglePos, true);
        int finalY;
        if (y < 0) {
            int upHeight = rect.top - 5;
            int downHeight = screenHeight - rect.bottom - 5;
            if (upHeight < downHeight) {
                pivotY = 0.0f;
                taggingLayout.setTriangle(trianglePos, false);
                finalY = rect.bottom;
                if (downHeight <= popupHeight) {
                    popupHeight = downHeight;
                }
            } else {
                if (upHeight <= popupHeight) {
                    popupHeight = upHeight;
                }
                finalY = rect.top - popupHeight;
            }
        } else {
            finalY = y;
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new WindowManager.LayoutParams(windowWidth, WindowManager.LayoutParams.WRAP_CONTENT));
        scrollView.addView(taggingView);
        scrollView.setVerticalScrollBarEnabled(false);
        taggingLayout.addView(scrollView);
        taggingLayout.setBackgroundColor(Color.TRANSPARENT);
        taggingLayout.setPadding(popPadding, topBottomPadding, popPadding, topBottomPadding);
        if (clickListener != null) {
            taggingView.setOnClickListener(clickListener);
        }

        final WindowSite windowSite = new WindowSite(getActivity().getApplicationContext(),
                x, finalY, popupWidth, popupHeight);
        windowSite.setWindowPivotY(pivotY, 1.0f * (rect.left + (rect.right - rect.left) / 2
                - x) / popupWidth);
        windowSite.setBodyView(taggingLayout);
        mControl.show(900000002, windowSite);
    }


    private void openBook(String path){
        if (mPresenter == null) {
            return;
        }
        if (app.reader.popup.ReadPopupManager.isNotConfirmedToday()
                && !ConfigMgr.getInstance().mBakDBBookOpening && !addedToBookshelf){
            lastAdShownTime = System.currentTimeMillis();
        }
        mPresenter.startPendantRefresh(path);
    }

    private void openBookForum() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                params.put("bid", String.valueOf(bookController.getBookItem().mBookID));
                params.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", params);
                final int chapterId = getCurrentChapterId2();
                final String forumUrl = URL.URL_BOOK_BBS + bookController.getBookItem().mBookID + ("&cid=" + chapterId)
                        + "&pk=client_readMenu";
                e3.Browser.openUrl(getActivity(), forumUrl, false ,false);
            }
        }, 250);
    }

    private boolean isImmersive2() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private final void notifyPageStart() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    public boolean isMenuShown2 = false;

    private void scheduleRefresh() {
        if (isMenuShown2) {
            return;
        }
        isMenuShown2 = true;
        getHandler().removeCallbacks(refreshPageRunnable);
        getHandler().postDelayed(refreshPageRunnable, 200);
    }

    private final void showTaggingView(String content, final Rect rect) {
        final int popPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_15);
        final int topBottomPadding = getResources()
                .getDimensionPixelSize(R.dimen.padding_margin_10);
        final int windowWidth = DeviceInfor.DisplayWidth(getActivity()) - 4 * popPadding;
        final TaggingViewExtended taggingView = new TaggingViewExtended(getActivity(), content, windowWidth,
                popPadding, topBottomPadding);
        taggingView.setOnClickLinkListener(new TaggingViewExtended.OnClickLinkListener() {
            @Override
            public void onClickLink(String link) {
                mControl.dissmiss(900000002);
                getSettingsHelper(BookBrowserFragment.this).openLink(getActivity(),
                        bookController, link);
            }
        });
        // The popup is built once the view has been measured off-screen and reports its size.
        taggingView.setOnLoadListener(new TaggingViewExtended.OnLoadListener() {
            @Override
            public void onLoad(int textWidth, int textHeight1) {
                ((ViewGroup) taggingView.getParent()).removeView(taggingView);
                taggingView.setVisibility(View.VISIBLE);
                if (textWidth > windowWidth) {
                    textWidth = windowWidth;
                }

                final int screenWidth = bookView.getMeasuredWidth();
                final int screenHeight = bookView.getMeasuredHeight();

                final TaggingLayout taggingLayout = new TaggingLayout(getActivity());
                int popupWidth = textWidth + 2 * popPadding;
                int popupHeight = textHeight1 + 2 * topBottomPadding
                        + taggingLayout.getTriangleHeight();

                int x = rect.left + (rect.right - rect.left) / 2 - popupWidth / 2;
                final int y = rect.top - popupHeight - 5;
                float pivotY = 1.0f;
                int triangleSize = taggingLayout.getTriangleWidth();

                if (x < 0) {
                    x = popPadding;
                } else if (x + popupWidth > screenWidth) {
                    x = screenWidth - popupWidth - popPadding;
                }

                int trianglePos = rect.left + (rect.right - rect.left) / 2 - (x + triangleSize / 2);

                taggingLayout.setTriangle(trianglePos, true);
                int finalY;
                if (y < 0) {
                    int upHeight = rect.top - 5;
                    int downHeight = screenHeight - rect.bottom - 5;
                    if (upHeight < downHeight) {
                        pivotY = 0.0f;
                        taggingLayout.setTriangle(trianglePos, false);
                        finalY = rect.bottom;
                        if (downHeight <= popupHeight) {
                            popupHeight = downHeight;
                        }
                    } else {
                        if (upHeight <= popupHeight) {
                            popupHeight = upHeight;
                        }
                        finalY = rect.top - popupHeight;
                    }
                } else {
                    finalY = y;
                }
                ScrollView scrollView = new ScrollView(getActivity());
                scrollView.setLayoutParams(new WindowManager.LayoutParams(textWidth, WindowManager.LayoutParams.WRAP_CONTENT));
                scrollView.addView(taggingView);
                scrollView.setVerticalScrollBarEnabled(false);
                taggingLayout.addView(scrollView);
                taggingLayout.setBackgroundColor(Color.TRANSPARENT);
                taggingLayout.setPadding(popPadding, topBottomPadding, popPadding, topBottomPadding);

                final WindowSite windowSite = new WindowSite(getActivity().getApplicationContext(),
                        x, finalY, popupWidth, popupHeight);
                windowSite.setWindowPivotY(pivotY, 1.0f * (rect.left + (rect.right - rect.left) / 2
                        - x) / popupWidth);
                windowSite.setBodyView(taggingLayout);
                mControl.show(900000002, windowSite);
            }
        });
        if (getActivity().getWindow() != null) {
            getActivity().addContentView(taggingView, new LinearLayout.LayoutParams(windowWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        taggingView.setVisibility(View.INVISIBLE);
        taggingView.startLoad();
    }

    public static void performReportClick(BookBrowserFragment fragment) {
        fragment.reportClick();
    }

    public static boolean isPageLoadedFlag(BookBrowserFragment fragment) {
        return fragment.bookOpened;
    }

    public static int setPageDirection(BookBrowserFragment fragment, int displayMode1) {
        fragment.displayMode = displayMode1;
        return displayMode1;
    }

    public static void updateCurrentPage(BookBrowserFragment fragment) {
        fragment.exitReader();
    }

    public static int setChapterIndex(BookBrowserFragment fragment, int chapterIndex2) {
        fragment.chapterIndex3 = chapterIndex2;
        return chapterIndex2;
    }

    public static void restoreState(BookBrowserFragment fragment, Bundle outState2) {
        fragment.saveBookInfo(outState2);
    }

    private void reportClickEvent(String res) {
        if (bookController != null && bookController.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookController.getBookItem().mName);
            map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            map.put("cli_res_type", res);
            BEvent.clickEvent(map, true, null);
        }
    }

    private void downloadChapPack() {
        if (!isFeeBook() || !downloadDone || bookController == null) {
            return;
        }
        String curUrl = b6.ChapFeeChecker.getCurrentUrl(getBookIdString());
        if (DownloadManager3.getInstance().getTask(curUrl) != null) {
            return;
        }
        String preUrl = b6.ChapFeeChecker.getPreviousUrl(getBookIdString());
        if (DownloadManager3.getInstance().getTask(preUrl) != null) {
            return;
        }
        // first missing chapter from the current one on; startIndex is 1-based
        int i;
        for (i = bookController.getCurrentChapterIndex(); i < bookController.getChapterCount(); i++) {
            if (((k8.BookChapterModel) bookController).isChapterMissing(i)) {
                break;
            }
        }
        i++;
        ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
        feeInfo.bookId = getBookId4();
        feeInfo.bookName = getBookName3();
        feeInfo.startIndex = i;
        String down_url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + getBookIdString());
        c6.DownloadManager2.getInstance().addTask(1, down_url, feeInfo, getRenderer(), getPageDataInfo());
    }

    private final void onDownloadChapter(final int bookType, final int resourceID) {
        LOG.E("LOG", "CHapID:" + resourceID);
        if (isFeeBook()) {
            turnToChapter(bookType, resourceID);
        } else {
            final String chapFilePath = PATH.getChapPathName(bookType, resourceID);
            if (FILE.isExist(chapFilePath)) {
                ZLError error = new ZLError();
                boolean isSucess = layoutCore.appendChap(chapFilePath, bookController.getBookItem().mType,
                        error);
                layoutCore.notifyDownLoadChapFinish(isSucess);
                if (tc.BookFileChecker.shouldReport(bookPath)) {
                    if (!isSucess && error.code != 205) {
                        final ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("book_id", getBookIdString());
                        map.put("bookPath", bookPath);
                        String chapPath = FILE.isExist(chapFilePath + ".error") ? (chapFilePath + ".error") : chapFilePath;
                        map.put("chapPath", chapPath);
                        map.put("scene_reason_code", String.valueOf(error.code));
                        map.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                        map.put("scene_reason", String.valueOf(4));
                        sc.ReportSender.report(ReportField.OPEN_BOOK, map);
                    }
                }
            } else if (Device.getNetType() == -1) {
                APP.showToast(R.string.chapter_accept_fail);
                layoutCore.onStopAutoScroll();
                layoutCore.notifyDownLoadChapFinish(false);
            } else {
                pageCount = resourceID;
                y5.ChapDownloadTasks.getInstance().setDownloadType(bookType, 1);
                y5.ChapDownloadTasks.getInstance().cancel(chapFilePath);
                final String url = y5.ChapDownloadTasks.getInstance().startDownload(bookType, resourceID, 0);
                this.showProgressDialog(
                        APP.getString(R.string.tip_book_chap_loading), new DownloadCancelListener(), url);
            }
        }
    }

    private void registerAdReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbedor.iReader.free.FreeAdBroadCast");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("action_no_ad_gift");
        intentFilter.addAction("action_remove_patch_page");
        PluginRely.registerReceiverLocalBroadCast(adReceiver, intentFilter);
    }

}
