package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import banner.ChapterBanner;
import book.BookContent;
import book.SerialBookContent;
import bookmark.BookmarkView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.modules.driftbottle.Utils;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.AbsWindow;

import dict.ReadDictionaryManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import opener.BookOpener;
import app.fee.BookBrowserPresenter;
import progress.ProgressTracker;
import readui.AutoScrollHelper;
import readui.BookNoteMenu;
import readui.BookPageListener;
import readui.ImagePreviewer;
import readui.SpeechReadOptionsHelper;
import recommend.ChapterRecommendBookAdHelper;
import app.misc.BookShelf;
import stat.PageAdStat;
import state.AppState;
import store.BookRelationStore;
import app.tts.TtsController;
import web.Browser;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader ,BookPageListener, JNIChapterGraphKeywordCallback {
    // 上次到达书末并打开推荐页的时间
    public static long sLastBookEndTime = -1L;

    public LayoutCore layoutCore; // 阅读核心

    public BookContent bookController; //book的实现类

    public IReadWidget mReadWidget;

    public HighLighter highLighter; // 高亮mark

    public SystemBarTintManager mSystemBarTintManager;

    public TtsController ttsController; // TTS 管理类

    public GalleryManager galleryManager; // 图片管理

    public ReadDuration readDuration;

    /**
     * 统计听书时长
     */
    public ReadDuration listenBookReadDuration;

    public TWSManager mTWSManager;

    public BookNoteMenu operateMenu;

    public BookBrowserAudioLayout mBookBrowserAudioLayout;

    // 广告代理
    public AdProxy mAdProxy;

    public IAdView mAdView;

    public IAdPosManager mPageAdPosManager;

    public JNINavigationCallback mJNINavigationCallback;

    public IAdPosManager mReadEndAdPosManager;

    public boolean mIsBookOpened;

    public IAdPosManager mBookDetailAdPosManager;

    public String bookPath;

    public InsertPageAdContainerFrameLayout mNozzle;

    public BookView bookView;

    // 广告布局
    public AdFrameLayout mAdContainer;

    public SpeechReadOptionsHelper mSpeechHelper;

    public AbsWindow mCurrentWindow;

    public LinearLayout mAdLayout;

    public ImagePreviewer mImagePreviewer;

    public boolean mIsWindowShowing;

    public boolean mIsAdShowing;

    public AutoScrollHelper mAutoScrollHelper;

    public int mWindowId;

    public boolean mHasNavigated;

    public ChapterBanner mChapterBanner;

    public ChapterRecommendBookAdHelper mRecommendHelper;

    public boolean mPendingDownload;

    public BookmarkView bookmarkView;

    public ChapterBannerCallback mChapterBannerCallback;

    public KnowledgeFloatView mKnowledgeFloatView;

    public boolean mIsListenRead;

    public ProgressTracker mReadProgressTracker;

    public boolean mIsPaused;

    public boolean mIsAiReaded;

    public ProgressTracker mListenProgressTracker;

    public boolean mIsReady;

    public boolean mIsGuideShown;

    public int mPendingChapterIndex;

    public boolean mIsReachEnd;

    public boolean mIsMenuShowing;

    public boolean mIsCatalogLoaded;

    public ReadDictionaryManager mReadDictionaryManager; // 取词

    public String mBookDetailData;

    public String mAuthorName;

    public boolean mIsRecreated;

    public String mOpenFrom;

    public String mBookId;

    public boolean mIsExitPending;

    public int mLastChapterIndex = -1;
    public int mChapterIndex = -1;
    public int mLayoutMode = 2;

    public boolean mIsLoadingChapter = false;
    public boolean mIsHighlightHide = false;
    public boolean mIsNoteHide = false;

    private boolean isChapTailLockFree() {
        // The tail counts as lock-free only in free mode and when the current chapter's token
        // expiry is -1.
        return FreeControl.getInstance().isCurrentFreeMode() && layoutCore.getTokenExpireTime(layoutCore.getChapIndexCur()) == -1L;
    }

    private final void handleBookEnd(boolean isAuto) {
        // Repeated end-of-book events arriving in a quick burst are dropped here before any state
        // is changed.
        if (Util.inQuickClick()) {
            return;
        }
        mIsLoadingChapter = true;
        // Read before the stop call below, because the check further down needs the state from
        // before TTS was stopped.
        boolean notPlaying = !ttsController.isStatus(TTSStatus.Play);
        if (AppState.isTwsMode()) {
            mTWSManager.onBookEnd();
        } else {
            ttsController.stop(BID.TTSStopBy.reachEnd, true);
        }
        // If the book content takes over the end-of-book handling, the speech helpers are left in
        // place and no recommend page is opened.
        if (bookController.interceptBookEnd()) {
            return;
        }
        releaseSpeechHelper();
        releaseSpeechTask();
        // A fee page at the current position ends the handling without opening the recommend page.
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        // 一秒内不重复打开推荐页
        boolean shownRecently = System.currentTimeMillis() - sLastBookEndTime > 0L && System.currentTimeMillis() - sLastBookEndTime < 1000L;
        // The recommend page opens only when auto scroll is off, TTS was not playing before it was
        // stopped above, it was not shown within the last second, and recommendation is enabled.
        if (!layoutCore.mIsAutoScrolling && notPlaying && !shownRecently && AppState.isRecommendEnabled()) {
            openRecommendPage(!isAuto);
            // The timestamp is set only after a page has actually opened, so skipped calls do not
            // extend the one-second window.
            sLastBookEndTime = System.currentTimeMillis();
        }
    }

    private void releaseSpeechTask() {
        if (mAutoScrollHelper != null) {
            mAutoScrollHelper.release();
        }
        mAutoScrollHelper = null;
    }

    private void openRecommendPage(final boolean auto) {
        /** 普通阅读器， 翻到本书最后一页 */
        try {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("bid", bookController.getBook().mBookID + "");
            params.put("cid", core.getPositionChapIndex(layoutCore.getPosition()) + "");

            BEvent.event("bkov01", params);

        } catch (Exception e) {

        }
        // The only exception caught is the encoding exception from URLEncoder, which cannot happen
        // with UTF-8; any other failure in the following code is passed on to the caller.
        try {
            String url = URL.appendURLParam(URL.URL_MORE_BOOK_NEW + "&recType=local&" + "bookName=" + URLEncoder.encode(bookController.getBook().mName, "UTF-8")); // 开启阅读页面末页的统一入口
            if (mRecommendHelper != null && mRecommendHelper.recommendBean != null && mRecommendHelper.recommendBean.getBooks() != null && mRecommendHelper.recommendBean.getBooks().size() > 0) {
                List<ChapterRec.LocalBookRecommendBean.BooksBean> books = mRecommendHelper.recommendBean.getBooks();
                int size = books.size();
                int interval = mRecommendHelper.recommendBean.getChapterInterval();
                int chapterIndex = bookController.getChapterCount() - 1;
                if (chapterIndex % interval == interval - 1) {
                    // Picks the recommended book only when the last chapter index ends an
                    // interval. Example: 30 chapters and interval 10 give index 29, 29 % 10 == 9,
                    // so book (29 / 10) % size is used; with 3 books that is index 2. An interval
                    // of 0 would throw on the modulo and is not caught here.
                    int indexOfBook = (chapterIndex / interval) % size;
                    url = url + "&bookId=" + books.get(indexOfBook).getId();
                }
            }

            // Cleared first so a value left from an earlier call is not reused; it stays set only
            // while the fragment is paused.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
            if (mIsPaused) {
                URL.URL_NAVI_BOOKBROWSER_2_ONLINE = url;
            }

            // The paused flag is consumed here, so only the first end-of-book event after a pause
            // stores the URL.
            mIsPaused = false;

            // A book with a nonzero id opens the chapter-tail page with a bundle; otherwise the
            // plain URL opens in the browser.
            if (bookController != null && bookController.getBook() != null && bookController.getBook().mBookID != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bookController.getBook().mBookID));
                bundle.putInt("chapterId", bookController.getChapterIndex());
                bundle.putInt("fromType", 2);

                bundle.putString("name", bookController.getBook().mName);

                // A book counts as finished when the controller says so or its over status is
                // nonzero.
                if (bookController.isFinishedBook() || bookController.getBook().mBookOverStatus != 0) {
                    bundle.putInt("overStatus", 1);
                } else {
                    bundle.putInt("overStatus", 0);
                }

                if (getActivity() != null) {
                    // With an activity present the chapter-tail page is opened directly, so the
                    // stored navigation URL is cleared again.
                    URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
                    if (bookController.getBook() != null && BookShelf.getInstance().isLocalBook(bookController.getBook().mFile)
                            && BookShelf.getInstance().isSupportedType(bookController.getBook().mType)) {
                        if (ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode != 0) {
                            layoutCore.setEnableSerialFullProgress(true);
                        }
                        //存储阅读的内容
                        BookShelf.getInstance().saveReadProgress(bookController.getBook().mBookID, bookController.getBook().mFile,
                                bookController.getChapterCount(), bookController.getChapterIdOf(layoutCore.getChapIndexCur()), layoutCore.getPositionPercent(),
                                layoutCore.isChapTailPageCur() && isAtLastChapter() && layoutCore.getPositionPercent() > 0.0F || mIsLoadingChapter, isCurrentModeBlocked(),
                                bookController.getBook().isEnd());
                        //获取原来书籍的idea内容
                        String ideaContent = "";
                        // The idea text stays empty unless both this fragment and the layout core
                        // report the book as open; an unnamed chapter falls back to its one-based
                        // index.
                        if (mIsBookOpened && layoutCore.isBookOpened()) {
                            if (TextUtils.isEmpty(layoutCore.getChapterNameCur())) {
                                ideaContent = String.format(APP.getString(R.string.idea_from_chapter), bookController.getChapterIndex() + 1);
                            } else {
                                ideaContent = layoutCore.getChapterNameCur();
                            }
                        }
                        BookShelf.getInstance().saveReadIdea(bookController.getBook().mBookID, ideaContent, bookPath);
                    }
                    BookOpener.openUrl(true, getActivity(), BookOpener.getUrlOf("pluginwebdiff_bookstore2") + "/ChapterTailFragment", bundle, -1, true);
                }
            } else {
                Browser.openBrowser(url, "");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
        }
    }

    private void showReadEndAd(String bookId) {
        mIsAdShowing = false;
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        if (mAdProxy != null) {
            // Old ad views are removed before the read-end ad is added. Nothing is added if no ad
            // proxy can be created.
            if (mAdContainer.getChildCount() > 0) {
                mAdContainer.removeAllViews();
            }
            mAdView = addAdView(mAdProxy, "READ_END", mAdLayout);
            AdUtil.setExtras(mAdView, bookId, getBookName3(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }
    }

    private boolean isChapterTokenInvalid(int chapterIndex) {
        // Reports false when the layout core is not set yet.
        return layoutCore != null && layoutCore.getTokenExpireTime(chapterIndex) == -1L;
    }

    private final void onNavigationSuccess(boolean reachEnd) {
        LOG.D("READING_onJNIEventNavigationSuccess", "reachEnd: " + reachEnd);
        mHasNavigated = true;
        if (mPendingDownload) {
            downloadRemainingChapters();
        }
        // Once the end has been reached the flag stays set; later navigations cannot clear it.
        mIsReachEnd = reachEnd | mIsReachEnd;
        mIsLoadingChapter = false;
        JNINavigationCallback callback = mJNINavigationCallback;
        if (callback != null) {
            callback.onNavigationSuccess();
        }
        if (ttsController.isPendingNavigation()) {
            ttsController.resumeAfterNavigation();
        }
        if (galleryManager != null) {
            galleryManager.refresh();
        }
        if (bookController instanceof SerialBookContent) {
            ((SerialBookContent) bookController).refreshChapter();
        }
        // Chapter indexes here are one-based, the current zero-based index plus one, so the banner
        // and read widget refresh only when the chapter changes.
        if (mLastChapterIndex != layoutCore.getChapIndexCur() + 1) {
            mLastChapterIndex = layoutCore.getChapIndexCur() + 1;
            mChapterBanner.onChapterChanged(mLastChapterIndex, mChapterBannerCallback);
            if (mReadWidget != null) {
                mReadWidget.refresh(currentRefreshMode());
            }
        }
        int chapterIndex = bookController.getChapterIndex();
        if (mChapterIndex != chapterIndex) {
            // A pending chapter is dropped unless the new chapter is the one just before it;
            // otherwise it is kept.
            if (mPendingChapterIndex > -1 && mPendingChapterIndex != chapterIndex + 1) {
                mPendingChapterIndex = -1;
            }
            mChapterIndex = chapterIndex;
            setLayoutMode(chapterIndex);
            if (mTWSManager != null && AppState.isTwsMode()) {
                mTWSManager.setChapterId(getCurrentChapterId2());
                if (mTWSManager.isPlaying()) {
                    mTWSManager.playChapter(getCurrentChapterId2());
                }
            }
        }
        // Chapter time goes to the listening tracker while TTS is active, and to the reading
        // tracker otherwise.
        if (ttsController != null && ttsController.isActive()) {
            listenBookReadDuration.appendChapter(String.valueOf(getCurrentChapterId2()));
        } else {
            readDuration.appendChapter(String.valueOf(getCurrentChapterId2()));
        }
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", String.valueOf(bookController.getBook().mName));
            map.put("page_key", String.valueOf(bookController.getBook().mBookID));
            map.put("cli_res_type", "show");
            map.put("block_type", "inset_page");
            map.put("block_name", "\u7ae0\u8282\u63d2\u9875");
            BEvent.showEvent(map, true, null);
        }
        // Runs one second later so the page state has settled. Utils.restrainDriftBottle blocks
        // only the chapter-tail case for this one navigation and is reset afterwards, whether or
        // not the bottle was shown.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean chapTailPageCur = layoutCore.isChapTailPageCur();
                if (chapTailPageCur && !Utils.restrainDriftBottle || mIsNoteHide || mIsHighlightHide) {
                    if (bookController != null) {
                        BookBrowserFragment.showDriftBottle(BookBrowserFragment.this, bookController.getChapterIndex(), 1, chapTailPageCur, null);
                        mIsHighlightHide = false;
                        // After a chapter-tail showing, mIsNoteHide stays true, so the next
                        // navigation shows the bottle again even off a tail page.
                        mIsNoteHide = chapTailPageCur;
                    }
                }
                Utils.restrainDriftBottle = false;
            }
        }, 1000L);
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 0) {
            resetPageEffect();
        }
        ProgressTracker tracker;
        if (ttsController != null && ttsController.isActive()) {
            showQuickSearch();
            tracker = mListenProgressTracker;
        } else {
            tracker = mReadProgressTracker;
        }
        if (tracker != null) {
            // The last argument pair is the page's minimum and maximum percent inside the chapter;
            // the third is true when there is no next chapter.
            tracker.update(bookController.getChapterInfo(layoutCore.getChapIndexCur()), 0, !layoutCore.hasNextChap(), layoutCore.getPageMinPercentInChapter(),
                    layoutCore.getPageMaxPercentInChapter());
        }
        if (mPresenter != null) {
            mPresenter.onReadEvent(6, null);
        }
    }

    private void recordBookRelation(int from) {
        // from 3, 2 and 1 each increase their own counter and reset the others. The general
        // counter rises only for 3, and only when neither an AI nor a listening read is active.
        if (from == 3) {
            int bookRelationTts = BookRelationStore.getInstance().getInt("bookRelation_tts" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_tts" + mBookId, bookRelationTts + 1);
            BookRelationStore.getInstance().putInt("bookRelation_AI" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_player" + mBookId, 0);
            if (!mIsAiReaded && !mIsListenRead) {
                int bookRelation = BookRelationStore.getInstance().getInt("bookRelation" + mBookId, 0);
                BookRelationStore.getInstance().putInt("bookRelation" + mBookId, bookRelation + 1);
            }
        } else if (from == 2) {
            int bookRelationAI = BookRelationStore.getInstance().getInt("bookRelation_AI" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_AI" + mBookId, bookRelationAI + 1);
            BookRelationStore.getInstance().putInt("bookRelation_tts" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_player" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation" + mBookId, 0);
        } else if (from == 1) {
            // Source 1 increases the player counter only during a listening read, but it always
            // resets the other counters.
            if (mIsListenRead) {
                int bookRelationPlayer = BookRelationStore.getInstance().getInt("bookRelation_player" + mBookId, 0);
                BookRelationStore.getInstance().putInt("bookRelation_player" + mBookId, bookRelationPlayer + 1);
            }
            BookRelationStore.getInstance().putInt("bookRelation_AI" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation_tts" + mBookId, 0);
            BookRelationStore.getInstance().putInt("bookRelation" + mBookId, 0);
        }

    }

    private void releaseSpeechHelper() {
        if (mSpeechHelper != null && mSpeechHelper.isActive()) {
            mSpeechHelper.dismiss();
        }
        mSpeechHelper = null;
    }

    private boolean loadCatalog() {
        if (null == layoutCore) return false;
        // The core catalog is cleared only after a non-empty list is obtained, so a failed load
        // leaves the old catalog in place.
        List<ChapterItem> mTempCatalogList = bookController.getCatalog(false);
        if (mTempCatalogList == null) return false;
        int catalogSize = mTempCatalogList.size();
        if (catalogSize <= 0) return false;

        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getCatalogStartPos());

        for (int i = 0; i < catalogSize; i++) {
            ChapterItem chapItem = mTempCatalogList.get(i);
            // Only EBK3 items are added; entries of other types and null entries are skipped
            // without error.
            if (chapItem != null && chapItem instanceof EBK3ChapterItem) {
                EBK3ChapterItem item = (EBK3ChapterItem) chapItem;

                layoutCore.addCatalogItem(item.mName, item.mWordCount, item.getChapIndex(), item.getEditVersion(), item.isDeleted());
            }
        }
        layoutCore.addCatalogOver();
        return true;
    }

    private void initAdPosManagers() {
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy.class);
        }
        mReadEndAdPosManager = AdUtil.getAdPosManager(mAdProxy, getActivity(), "AD_POS_READ_PREFACE", getHandler());
        mPageAdPosManager = AdUtil.getAdPosManager(mAdProxy, getActivity(), "AD_POS_PAGE_PATCH", getHandler());
        mBookDetailAdPosManager = AdUtil.getBookDetailPosManager(mAdProxy, getActivity(), "AD_POS_BOOK_DETAIL_PREFACE", getHandler(), mBookDetailData, mAuthorName);
        LOG.E("AD_TAG", "initAdPosManager");
    }

    private boolean isDictPluginInstalled() {
        // Needs the manager, the plugin meta file on disk and a positive install check, all three.
        return mReadDictionaryManager != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")
                && mReadDictionaryManager.isInstall(0.0, false);
    }

    private final void showMessageTip(JNIMessageStrs strs, Rect rect) {
        // A null message shows no popup.
        if (strs == null) {
            return;
        }
        showTaggingPopup(strs.str1, rect, null);
    }

    private void updateAdExtras() {
        if (mReadEndAdPosManager != null) {
            AdUtil.setExtras(mReadEndAdPosManager, getBookIdString(), getBookName3(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }
        if (mAdView != null) {
            AdUtil.setExtras(mAdView, getBookIdString(), getBookName3(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }
        if (mPageAdPosManager != null) {
            AdUtil.setExtras(mPageAdPosManager, getBookIdString(), getBookName3(), isCurrentModeBlocked(), isFreeOrTimeFreeBook());
        }

    }

    private void turnToNextPage() {
        if (bookView != null && bookView.getWidth() != 0 && bookView.getHeight() != 0) {
            // Simulates a tap 100 px inside the bottom-right corner. If the view has not been
            // measured yet, a fixed point of 100,100 is used instead and no page-ad report is
            // sent.
            layoutCore.onNextPage(bookView.getWidth() - 100, bookView.getHeight() - 100);
            if (hasPageAd()) {
                PageAdStat.report(getBookIdString(), getBookName3());
            }
            return;
        }
        layoutCore.onNextPage(100, 100);
    }

    private boolean loadSerialCatalog() {
        if (null == layoutCore) return false;

        if (!isFeeBook()) {
            return false;
        }
        // Only fee books use this path. The catalog is replaced only when the list is non-empty,
        // and only then is mIsCatalogLoaded set.
        List<ChapterItem> mTempCatalogList = bookController.getCatalog(false);
        if (mTempCatalogList == null) return false;
        int catalogSize = mTempCatalogList.size();
        if (catalogSize <= 0) return false;

        layoutCore.clearCatalogList();
        layoutCore.addCatalogStart(bookController.getCatalogStartId(), bookController.getCatalogStartPos());

        for (int i = 0; i < catalogSize; i++) {
            ChapterItem chapItem = mTempCatalogList.get(i);
            if (chapItem != null && chapItem instanceof SerialEpubChapterItem) {
                SerialEpubChapterItem item = (SerialEpubChapterItem) chapItem;
                layoutCore.addCatalogItem(item.mName, item.mWordCount, item.getChapIndex(), item.getEditVersion(), item.isDeleted());
                // Null file lists become an empty string so that split works; the empty string
                // splits into an array holding one empty entry.
                if (item.mChapFiles == null) {
                    item.mChapFiles = "";
                }
                // An empty word string or size string is passed as null instead of being parsed.
                layoutCore.addCatalogData(item.getChapIndex(), item.mLevel, item.mChapFiles.split(";"), TextUtils.isEmpty(item.mChapWords) ? null : parseIntArray(item.mChapWords.split(";")), TextUtils.isEmpty(item.mChapSizes) ? null : parseIntArray(item.mChapSizes.split(";")));
            }
        }
        layoutCore.addCatalogOver();
        mIsCatalogLoaded = true;
        return true;
    }

    private void initAudioLayout() {
        mBookBrowserAudioLayout = new BookBrowserAudioLayout(getContext());
        // -2 is WRAP_CONTENT for both width and height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.leftMargin= layoutParams.rightMargin = Util.dipToPixel2(20);
        layoutParams.gravity = Gravity.BOTTOM;
        // Displays shorter than 900 px use a 22% bottom margin, taller ones 25%. On a 2000 px
        // display that gives 500 px.
        if (PluginRely.getDisplayHeight() < 900) {
            layoutParams.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            layoutParams.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.25f);
        }
        mBookBrowserAudioLayout.setLayoutParams(layoutParams);
        // The layout is created hidden; it is made visible somewhere else.
        mBookBrowserAudioLayout.setVisibility(View.INVISIBLE);
    }

    private void jumpToOrder() {
        FreeControl.getInstance().jump2Order(getActivity());
    }
}
