package com.torbedor.iReader.read.ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import b9.BookPageListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBackConfirm;
import com.torbedor.iReader.ui.window.WindowIdea;
import com.torbedor.iReader.voice.entity.Relation;
import e8.BookOpener;
import app.reader.popup.ReadPopupManager;
import ia.ListHeightUtil;
import java.util.ArrayList;

import k8.BookContent;
import k8.TextBookContent;

import app.fee.BookBrowserPresenter;

import x6.ChapterBanner;
import x6.IdeaDialog;

import y6.HighlightItem;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public LayoutCore layoutCore;
    public BookContent bookController;
    public Searcher searcher;
    public ReadPopupManager chapterController;
    public ReadDuration readDuration;
    public boolean chapterChanging;
    public ReadDuration extraReadDuration;
    public AdProxy adProxy;
    public JNINavigationCallback navigationCallback;
    public boolean bookOpened;
    public BookView bookView;
    public ReadMenu_Bar readMenuBar;
    public ChapterBanner bookChangeNotifier;
    public boolean recommendShown;
    public int pendingChapterIndex;
    public IdeaDialog bottomMenu;
    public int pendingPageIndex;
    public boolean guideShown;
    public boolean needRefresh;
    public boolean needReload;
    public boolean adLoaded;
    public CommonWindow commonWindow;
    public long lastAdShownTime;
    public WindowWebView webView;
    public boolean bookFinished;
    public boolean firstRender;
    public VideoDrawingCacheEntity videoCacheEntity;
    public boolean fullScreen;
    public boolean pageTurning;
    public IAdView quitAdView;
    public float touchDownY;
    public int touchSlop;
    public boolean menuShowing;
    public RectF highlightRect;
    public AbsWindow currentWindow;
    /**
     * Keys under which ad reading-start and insert-page state are stored.
     */
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    /**
     * -1 means no chapter has been rendered yet.
     */
    public int lastRenderChapterIndex = -1;
    public Time currentTime = new Time();
    public boolean canShowGuide = true;
    public sb.RelationSwitchHelper.RelationCallback relationListener = new sb.RelationSwitchHelper.RelationCallback() {
        @Override
        public void onRelation(Relation relation) {
            voiceRelation = relation;
            // A relation reply also marks the fragment as having an ad, whatever the relation
            // holds.
            BookBrowserFragment.this.hasAd = true;
        }
    };
    public int lastSelectedChap = -1;
    /**
     * MIN_VALUE marks that no page offset has been recorded, so any real offset differs from it.
     */
    public int lastPageOffset = Integer.MIN_VALUE;

    private void showIdeaDialog(ArrayList<HighlightItem> items, boolean isFromMenu, String content, int id, int controlIndex) {
        String summary;
        String remark;
        boolean chaptersFilter;
        boolean isAll;
        int highId = id;
        if (isFromMenu) {
            // controlIndex 1 resolves the paragraph group from the stored highlight, then from the
            // first passed item, and otherwise uses -1. -3 keeps the given id, and any other index
            // clears it to -1.
            if (controlIndex == 1) {
                BookHighLight item = DBAdapter.getInstance().queryHighLightByKeyID(id);
                if (item != null) {
                    highId = (int) item.getGroupId();
                } else if (items == null || items.size() <= 0) {
                    highId = -1;
                } else {
                    highId = (int) items.get(0).getGroupId();
                }
            } else if (controlIndex != -3) {
                highId = -1;
            }
            layoutCore.highlightParagraph(highId);
            summary = layoutCore.getHighlightContent(-1, 0);

            // The paragraph chapter index is shifted by one before the idea lookup, so the two
            // sides number chapters differently.
            remark = bookChangeNotifier.getParagraphIdea(layoutCore.getHighlightParagraphChapterIndex() + 1, highId);

            // Filtering is on only when this paragraph has no existing idea text.
            chaptersFilter = TextUtils.isEmpty(remark);
            isAll = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

            ArrayMap<String, String> paramOpen = new ArrayMap<>();
            paramOpen.put("way", "1");
            BEvent.event("ps_note", paramOpen);
        } else {
            // Ideas opened from outside the menu are page-level: they use the whole page text,
            // have no paragraph id and have no prior remark.
            summary = layoutCore.getPageContent();
            isAll = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
            ArrayMap<String, String> paramOpen = new ArrayMap<>();
            paramOpen.put("way", "1");
            BEvent.event("bkmu_idea", paramOpen);
            remark = "";
            highId = -1;
            chaptersFilter = true;
        }
        // The last argument is true only for a book with a positive server id.
        Bundle bundle = IdeaDialog.buildArguments(summary, content, remark, isAll, bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0);
        saveBookInfo(bundle);
        // These copies are final so the callback can read the values that were current when the
        // dialog opened.
        final int highLightPos = highId;
        final boolean initLoad = isAll;
        final boolean onlySelf = chaptersFilter;
        bottomMenu = new IdeaDialog(getActivity(), new IdeaDialog.IdeaCallback() {
            @Override
            public void onIdeaCommit(String idea, String remark, boolean isAll) {
                showChapterPosition(idea, remark, isAll);
                if (isFromMenu) {
                    int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    long uniqueID;
                    boolean updateIdeaNote = false;
                    if (bookController instanceof TextBookContent) {
                        layoutCore.highlightParagraph(highLightPos);
                        highlightInfo = ((TextBookContent) bookController).addHighlight(null, highlightColor, false);
                        if (highlightInfo != null && highlightInfo.hasRemark) {
                            updateIdeaNote = true;
                        }
                        // An id of -1 means addHighlight did not return a stored row. In that
                        // case, an existing row is looked up by the key "bookId_" followed by the
                        // start and end highlight positions and reused.
                        uniqueID = lastEventTime = highlightInfo.id;
                        if (uniqueID == -1) {
                            LocalIdeaBean dbBean = DBAdapter.getInstance().queryHighLightByUnique(bookController.getBookItem().mBookID, bookController.getBookItem().mBookID + "_" + layoutCore.getHighlightPosition(true) + layoutCore.getHighlightPosition(false));
                            if (dbBean != null) {
                                uniqueID = highlightInfo.id = dbBean.id;
                                if (highlightInfo != null) {
                                    highlightInfo.remark = dbBean.remark;
                                }
                                DBAdapter.getInstance().updateHighLight(highlightInfo);
                            }
                        }
                    } else {
                        // Non-text books store the idea directly and get its id back.
                        uniqueID = lastEventTime = bookController.addIdea(idea, highlightColor);
                    }
                    onIdeaChanged(true);
                    TaskMgr.getInstance().addFeatureTask(16);
                    // Only a real stored id leads to the follow-up summary dialog. With -1 the
                    // idea is counted as changed, but nothing more is shown.
                    if (uniqueID != -1) {
                        highlightInfo = DBAdapter.getInstance().queryHighLightByKeyID(uniqueID);
                        if (updateIdeaNote && (highlightInfo != null)) {
                            highlightInfo.remark = "remark";
                        }
                        showSummaryDialog(idea, isAll, remark, initLoad, onlySelf);
                    }
                } else {
                    // Page-level ideas with empty text are dropped without being saved.
                    if (TextUtils.isEmpty(idea)) {
                        return;
                    }
                    showRemark(idea, remark, isAll);
                }
            }
        }, bundle);
        bottomMenu.show();
        // Any open idea window is closed so that it does not stack under the new dialog.
        mControl.dissmiss(900000002);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_name", "书籍阅读页");
        params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
        params.put("cli_res_type", "take_note");
        params.put("cli_res_name", "写想法");
        params.put("block_type", "window");
        params.put("block_name", "想法弹窗");
        BEvent.clickEvent(params, true, null);
    }

    private void showExitDialog(final boolean reloadOnExit, boolean isAd) {
        if (isAd) {
            // The proxy is created lazily and may still be null afterwards, in which case the ad
            // path does nothing except hide the navigation bar.
            if (adProxy == null) {
                adProxy = ProxyFactory.createProxy(AdProxy.class);
            }
            AdProxy proxy = adProxy;
            if (proxy != null) {
                IAdView adView = proxy.getAdView("QUIT_READING_BANNER", PluginRely.getCurrActivity(), getHandler());
                quitAdView = adView;
                if (adView != null) {
                    AdUtil.loadAd(adView, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... obj) {
                            if (bundle != null) {
                                if (bundle.getBoolean("quit_banner_show")) {
                                    LOG.E("退出阅读banner", "唤起弹窗");
                                    ReadPopupManager.saveConfirmDay();
                                }
                                // The book-close reply follows the same order as the button exits
                                // below: reload first if requested, then update the current page.
                                if (bundle.getBoolean("close_book")) {
                                    LOG.E("退出阅读banner", "关书");
                                    if (reloadOnExit) {
                                        reloadPage();
                                    }
                                    updateCurrentPage();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // The confirm day is recorded before the dialog shows, so closing it in any way still
            // counts as shown today.
            ReadPopupManager.saveConfirmDay();
            final WindowBackConfirm travelConfirmView = new WindowBackConfirm(getActivity());
            travelConfirmView.setOnBottomBtnClickListener(new WindowBackConfirm.OnBottomBtnClickListener() {
                @Override
                public void onExitClick() {
                    if (reloadOnExit) {
                        reloadPage();
                    }
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        ReadPopupManager.reportExitClick(true, getBookIdString(), getBookName(),
                                String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName, "");
                    }
                    travelConfirmView.close();
                    updateCurrentPage();
                }

                @Override
                public void onGoLookClick() {
                    if (reloadOnExit) {
                        reloadPage();
                    }
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        ReadPopupManager.reportExitClick(false, getBookIdString(), getBookName(),
                                String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName, "confirm");
                    }
                    // Turning off shelf animation before opening the recommended book avoids
                    // running the shelf transition during the switch.
                    BookShelfFragment.animationEnabled = false;
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        BookOpener.openBook(true, getActivity(), mPresenter.getExitRecommend().openInfo, null, -1, true);
                    }
                    updateCurrentPage();
                }

                @Override
                public void onPicClick() {
                    if (reloadOnExit) {
                        reloadPage();
                    }
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        ReadPopupManager.reportExitClick(false, getBookIdString(), getBookName(),
                                String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName, "pic");
                    }
                    BookShelfFragment.animationEnabled = false;
                    if (mPresenter != null && mPresenter.getExitRecommend() != null) {
                        BookOpener.openBook(true, getActivity(), mPresenter.getExitRecommend().openInfo, null, -1, true);
                    }
                    updateCurrentPage();
                }
            });
            mControl.show(900000001, travelConfirmView);
            // Unlike the click handlers, this code reads the exit recommendation without a null
            // check, so it expects the presenter to have one whenever this path is taken.
            ReadPopupManager.reportExitExpose(getBookIdString(), getBookName(), String.valueOf(mPresenter.getExitRecommend().bookId), mPresenter.getExitRecommend().bookName);
            travelConfirmView.setTvTitle(mPresenter.getExitRecommend().title);
            travelConfirmView.setImageResource(mPresenter.getExitRecommend().imageRes);
        }
        // Posted so that it runs after the window shown above has been attached, when the
        // navigation bar would otherwise reappear.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    /**
     * Runs on the UI thread but is synchronized, so two resize requests never interleave their
     * reads and writes of the same layout params. isHead picks the direction: true keeps the top
     * edge fixed and grows the dialog downward, false keeps the bottom edge fixed and grows it
     * upward by lowering topMargin.
     */
    private synchronized void resizeIdeaWindow(ListView list, boolean isHead) {
        final int dialogMinHeight = getResources().getDimensionPixelSize(com.vellelor.iReaderFree.R.dimen.padding_margin_10);
        final int dialogMargin = getResources().getDimensionPixelSize(com.vellelor.iReaderFree.R.dimen.dialog_idea_lr_margin);

        IdeaAdapter ideaAdapter = null;
        if (list.getAdapter() instanceof IdeaAdapter) {
            ideaAdapter = (IdeaAdapter) list.getAdapter();
        } else if (list.getAdapter() instanceof HeaderViewListAdapter) {
            ideaAdapter = (IdeaAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        }
        int infoHeight = Util.dipToPixel(getActivity(), 54);
        // When the adapter is missing or empty, lvHeight stays at infoHeight, so yOffset below is
        // 0 and the dialog keeps its size.
        int lvHeight = infoHeight;
        if (ideaAdapter != null && ideaAdapter.getCount() != 0) {
            lvHeight = ListHeightUtil.measureHeight(list, ideaAdapter,
                    3, bookView.getMeasuredWidth() - dialogMargin << 1);
        }

        if (mControl.isShowing(900000002)) {
            AbsWindow webWindow = mControl.getWindow(900000002);
            if (webWindow != null && webWindow instanceof WindowIdea) {
                View content = ((WindowIdea) webWindow).getChildAt(0);
                View layoutContents = content.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_bg_context_view);
                View layoutBottom = layoutContents.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_out_list_control);
                // grow the dialog by the change in list height, kept inside the book view
                int yOffset = lvHeight - infoHeight;
                // Growing downward is capped so the bottom edge stays inside the book view. For
                // example, topMargin 200, height 600, max 1000 and offset 300 is cut to 200, so
                // the bottom lands exactly at 1000.
                if (isHead) {
                    int windowMaxHeight = bookView.getMeasuredHeight();
                    if (((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin + ((RelativeLayout.LayoutParams) (content.getLayoutParams())).height + yOffset >= windowMaxHeight) {
                        yOffset = windowMaxHeight - (((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin + ((RelativeLayout.LayoutParams) (content.getLayoutParams())).height);
                    }
                } else {
                    // Growing upward cannot take more than the current topMargin, so the top edge
                    // never goes above 0. For example, topMargin 150 caps an offset of 300 at 150.
                    if (yOffset > ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin) {
                        yOffset = ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin;
                    }
                }
                // Only the upward case moves the top edge; it moves up by the same amount the
                // height grows, so the bottom stays put.
                int finalTop = !isHead ? ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin - yOffset : ((RelativeLayout.LayoutParams) (content.getLayoutParams())).topMargin;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(content.getWidth(), content.getHeight() + yOffset);
                layoutParams.leftMargin = ((RelativeLayout.LayoutParams) (content.getLayoutParams())).leftMargin;
                layoutParams.topMargin = finalTop;
                content.setLayoutParams(layoutParams);
                // The inner content view and the list each grow by the same yOffset as the outer
                // container, keeping their relative layout unchanged.
                layoutContents.setLayoutParams(new RelativeLayout.LayoutParams(layoutContents.getWidth(), layoutContents.getHeight() + yOffset));
                if (!isHead && layoutBottom != null) {
                    layoutBottom.setLayoutParams(new RelativeLayout.LayoutParams(layoutBottom.getWidth(), layoutBottom.getHeight() + yOffset));
                }
                ViewGroup.LayoutParams params = list.getLayoutParams();
                params.height = list.getHeight() + yOffset;
                list.setLayoutParams(params);
                if (isHead) {
                    View view = layoutContents.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_bottom_click_layout_up);
                    if (layoutContents != null && view != null) {
                        animateViews(new View[]{layoutContents, view}, new int[]{layoutContents.getHeight(), 0},
                                new int[]{layoutContents.getHeight() + yOffset, 0},
                                new int[]{0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin},
                                new int[]{0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin + yOffset}, 300);
                    }
                } else {
                    View view = layoutContents.findViewById(com.vellelor.iReaderFree.R.id.idea_dialog_bottom_click_layout_down);
                    if (layoutContents != null && view != null && layoutBottom != null) {
                        // The downward variant also animates the bottom control block, and the
                        // start and end margins include dialogMinHeight so the content slides from
                        // below into its final place over 300 ms.
                        animateViews(new View[]{layoutContents, view, layoutBottom}, new int[]{layoutContents.getHeight(), 0, layoutBottom.getHeight()},
                                new int[]{layoutContents.getHeight() + yOffset, 0, layoutBottom.getHeight() + yOffset},
                                new int[]{((RelativeLayout.LayoutParams) (layoutContents.getLayoutParams())).topMargin + yOffset + dialogMinHeight, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin, 0},
                                new int[]{((RelativeLayout.LayoutParams) (layoutContents.getLayoutParams())).topMargin + dialogMinHeight, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin + yOffset, 0}, 300);
                    }
                }
            }
        }
    }

    private boolean showRecommendDialog() {
        // The recommendation needs an opened, non-default chapter and the screen direction value
        // 0.
        if (!bookOpened) {
            return false;
        }
        if (isDefaultChapter()) {
            return false;
        }
        if (PluginRely.getReadConfigScreenDirection() != 0) {
            return false;
        }
        if (chapterController == null) {
            chapterController = new ReadPopupManager();
        }
        int continueTimes = SPHelperTemp.getInstance().getInt("bookbrowser_recommend_dialog_count", 0);
        LOG.E("dev", "弹窗次数" + continueTimes);
        // A request is made only within 60 s of lastAdShownTime and while fewer than 3 dialogs
        // have been counted.
        if (System.currentTimeMillis() - lastAdShownTime < 60000L
                && continueTimes < 3) {
            // The stored book counter is taken mod 5, so the request index is always 0 to 4.
            int currBookNum = SPHelperTemp
                    .getInstance()
                    .getInt("bookbrowser_recommend_book_count",
                            0) % 5;
            chapterController.setActivity(getActivity());
            chapterController.setListener((state, result) -> {
                // State 1 from the popup releases the current book.
                if (state == 1) {
                    releaseBook();
                }
            });
            chapterController.requestRecommendBooks(currBookNum, true);
            // True means a request was issued, not that a dialog actually appeared.
            return true;
        }
        return false;
    }

}
