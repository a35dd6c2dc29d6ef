package com.torbedor.iReader.read.ui;

import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.reader.core.BookNoteMenu;
import app.reader.core.BookOpener;
import app.reader.core.BookPageHelper;
import app.reader.core.BookPageListener;
import app.reader.core.BookSession;
import app.reader.core.ImagePreviewer;
import app.reader.core.ReadOptionsHelper;

import app.reader.layer.BookPageLayer;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.LifecycleAdItem;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.WindowBase;

import app.reader.ad.ChapterAdManager;

import app.analytics.SensorsTracker;
import java.util.List;

import app.book.BookChapterModel;
import app.book.BookContent;

import org.json.JSONException;

import app.fee.BookBrowserPresenter;

import app.reader.util.ReadStatsManager;

import footer.recommend.ChapterFooterRec;

import app.reader.banner.ChapterBanner;
import app.reader.banner.IdeaDialog;
import app.reader.buy.AutoBuySettings;
import app.vip.VipManager;
import app.plugin.PluginManager2;
import app.state.AppState;

/**
 * Reading page fragment: it answers the layout engine's callbacks for fee pages, page ads and idea
 * counts, and routes key events through its overlays in a fixed priority order.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public BookOpener bookOpener;
    public BookSession autoScrollHelper;
    public BookContent bookController;
    public ReadOptionsHelper readerHelper;
    public GalleryManager galleryManager;
    public ImagePreviewer chapterNavigator;
    public BookNoteMenu bookLoader;
    public BookPageHelper pageHelper;

    public ConfigChanger configChanger;
    public View.OnKeyListener keyListener;
    public BookPageLayer bookDataHelper;

    public HighLighter highLighter;
    public WindowWebView webView;

    public Searcher searcher;
    public WindowBase bookMenuWindow;

    public ChapterBanner bookChangeNotifier;
    public IdeaDialog bottomMenu;

    public ChapterFooterRec recommendHelper;
    public LayoutCore layoutCore;
    public FrameLayout rootLayout;
    public CommonWindow commonWindow;
    public String bookPath2;
    public String bookId;


    public Time currentTime = new Time();
    public boolean isMenuShown;

    public IAdPosManager adPosManager;
    public IReadWidget readWidget;

    public IAdPosManager adPosManager2;
    public IAdPosManager adPosManager3;

    public JNINavigationCallback navigationCallback;

    public boolean autoFlag;

    public boolean isAnimationEnabled = true;

    public int feeChapterIndex = -1;

    public boolean isNightMode;
    public boolean isFeePageEnabled = true;
    public boolean hasPendingSerialInit;
    public int pendingChapterIndex = -1;
    // 前几次加载分页广告时不通知章节变化
    public int chapNotifySkipCount = 2;
    public boolean canShowGuide = true;

    /**
     * 开始绘制阅读页广告
     */
    @Override
    public void onDrawPageAdItem(PageView canvas, JNIAdItem adItem) {
        if (adItem == null) {
            return;
        }
        View view = null;
        if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
            boolean isVideo = false;
            if (AdIdSpec.getAdType(adItem.adId) == 50331648) {
                view = AdUtil.getAdView(adPosManager2, getActivity(), adItem.adId, null);
                isVideo = AdUtil.isVideoAd(adPosManager2, getActivity(), adItem.adId);
            } else if (AdIdSpec.getAdType(adItem.adId) == 117440512) {
                if (recommendHelper != null) {
                    try {
                        view = recommendHelper.createChapterRecView(getActivity(), getBookIdString(), getBookName3(), new ChapterFooterRec
                                .ChapterRecCallback() {
                            @Override
                            public void onComplete() {
                                updateCurrentPage(BookBrowserFragment.this);
                            }
                        }, getSensorPageInfo2());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isVideo = false;
            } else if (AdIdSpec.getAdType(adItem.adId) == 201326592) {
                if (getActivity() != null && mPresenter != null) {
                    view = mPresenter.getChapterRecommendView(getActivity());
                }
                isVideo = false;
            } else if (AdIdSpec.getAdType(adItem.adId) == 218103808) {
                if (getActivity() != null && mPresenter != null) {
                    view = mPresenter.getReadSignView(getActivity());
                }
                isVideo = false;
            } else if (AdIdSpec.getAdType(adItem.adId) == 150994944) {
                if (recommendHelper != null) {
                    int volunteerPos = bookController.getChapterPosition(layoutCore.getChapIndexCur());
                    view = recommendHelper.createChapterVideoView(getActivity(), getBookIdString(), getBookName3(),
                            volunteerPos, getAdController());
                }
                isVideo = true;
            } else if (AdIdSpec.getAdType(adItem.adId) == 33554432) {
                int chapterIndex = bookController.getChapterIndex() + 1;
                String chapterName = getChapterName(chapterIndex);
                LOG.E("JTY", "章节名称：" + chapterName);
                Bundle bundle = new Bundle();
                bundle.putInt("chapter_index", chapterIndex);
                bundle.putString("chapter_name", chapterName);
                view = AdUtil.getAdView(adPosManager, getActivity(), adItem.adId, bundle);
                isVideo = AdUtil.isVideoAd(adPosManager, getActivity(), adItem.adId);
            } else if (AdIdSpec.getAdType(adItem.adId) == 67108864) {
                view = AdUtil.getAdView(adPosManager3, getActivity(), adItem.adId, null);
                isVideo = AdUtil.isVideoAd(adPosManager3, getActivity(), adItem.adId);
            } else {
                view = AdUtil.getAdView(adPosManager, getActivity(), adItem.adId, null);
                isVideo = AdUtil.isVideoAd(adPosManager, getActivity(), adItem.adId);
            }
            // Every branch may yield no view, for example with no activity, no presenter or no
            // recommendation helper. The slot is then left empty.
            if (view == null) {
                return;
            }
            // Real-book mode copies the view's params, or uses match-parent ones, and sets the
            // right margin to the book side width.
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null) {
                FrameLayout.LayoutParams adParams;
                if (view.getLayoutParams() != null) {
                    adParams = new FrameLayout.LayoutParams(view.getLayoutParams());
                } else {
                    adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
                //真书阅读页模式，页面最右侧边距需要计算
                adParams.rightMargin = configChanger.getBookSideWidth();
                view.setLayoutParams(adParams);
            } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (adParams.rightMargin != 0) {
                    adParams.rightMargin = 0;
                }
                view.setLayoutParams(adParams);
            }

            canvas.addView(view);

            // The video bitmap callback is set only for video ads in effect mode 1. All other
            // cases end after the view is added.
            if (!isVideo || ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 1) {
                return;
            }
            canvas.setAdPageVideoBitmapCallback(videoBitmapCallback);

        } else if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            View v = detachAudioLayout();
            if (v == null) {
                return;
            }
            // The detached view's params are cast to FrameLayout.LayoutParams. The margin is 20dp,
            // plus the book side width in real-book mode.
            FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) (v.getLayoutParams());
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook && configChanger != null) {
                //真书阅读页模式，页面最右侧边距需要计算
                adParams.rightMargin = configChanger.getBookSideWidth() + Util.dipToPixel2(20);
            } else {
                adParams.rightMargin = Util.dipToPixel2(20);
            }
            v.setLayoutParams(adParams);

            canvas.addView(v);

        } else if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value
                && AdIdSpec.getAdType(adItem.adId) == 134217728) {
            int adRectTop = (int) adItem.adRect.top;
            // The space from the ad rect's top down to the bottom of the page. The text is shown
            // only when this is more than 67dp, since it sits 52dp above the bottom edge.
            int height = canvas.getHeight() - adRectTop;
            if (height <= Util.dipToPixel2(67)) {
                return;
            }
            RenderConfig config = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            adParams.bottomMargin = Util.dipToPixel2(52);

            TextView tv = new TextView(getContext());
            tv.setText("成为会员无广告畅读");
            tv.setTextSize(14);
            // The text uses the render font colour at 65% alpha, and the arrow is tinted to match,
            // so both follow the current theme.
            int textColor = Util.getAlphaColor(0.65f, config.getFontColor());
            tv.setTextColor(textColor);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsTracker.trackButtonClick(null, "readMachineClickVip", "");

                    // Either path ends in a layout refresh; the login path refreshes only from its
                    // callback.
                    if (!PluginRely.isLoginSuccess()) {
                        PluginRely.login(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout(BookBrowserFragment.this);
                            }
                        });
                    } else {
                        refreshLayout(BookBrowserFragment.this);
                    }
                }
            });

            Drawable drawable = getResources().getDrawable(R.drawable.arrow_next);
            drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawablePadding(Util.dipToPixel2(6));
            tv.setCompoundDrawables(null, null, drawable, null);
            canvas.addView(tv, adParams);
        }
    }

    //选择字体
    @Override
    public void onEpubFontSwitchRefresh(boolean systemFont) {
        if (layoutCore != null) {
            // Both branches make the same call, so the condition does not change the result.
            if (bookController instanceof BookChapterModel && bookController.isFeeDisabled()) {
                layoutCore.setIsMainTextUseSystemFont(systemFont);
            } else {
                layoutCore.setIsMainTextUseSystemFont(systemFont);
            }
        }

        EventMapData data = new EventMapData();
        data.page_type = "font";
        data.cli_res_type = "font_change";
        ArrayMap<String, String> mapExt = new ArrayMap<>();
        mapExt.put("type", systemFont ? "open" : "close");
        data.ext = mapExt;
        Util.clickEvent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the invoke type is 3 and the app is not active, every key is reported as unhandled.
        if (PluginManager2.getInstance().getInvokeType() == 3
                && !AppState.isActive()) {
            return false;
        }

        if (galleryManager != null) {
            if (galleryManager.onKeyDown(keyCode, event))
                return true;
        }

        if (chapterNavigator != null) {
            if (chapterNavigator.onKeyDown(keyCode, event))
                return true;
        }

        if (readerHelper != null) {
            if (readerHelper.onKeyDown(keyCode, event))
                return true;
        }
        if (autoScrollHelper != null && autoScrollHelper.isRunning()) {
            if (autoScrollHelper.onKeyDown(keyCode, event))
                return true;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (commonWindow != null) {
            if (commonWindow.isShown()) {
                ReadStatsManager.getInstance().closeWindow(4, commonWindow);
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && bookLoader != null) {
            if (bookLoader.isShowing()) {
                bookLoader.hide();
                return true;
            }
        }

        // While the volume-key option is on and no window is showing, a volume key opens the
        // "type_flip" prompt once instead of turning the page. It applies only when TTS is not
        // paused and the prompt is not already shown.
        if (!isTtsPaused() && !mControl.hasShowWindow() && ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                && !VipManager.getInstance().isShown("type_flip")) {
            VipManager.getInstance().show("type_flip", null);
            return true;
        }

        if (keyListener != null) {
            boolean ret = keyListener.onKey(null, keyCode, event);
            if (ret) {
                onKeyFlipHandled();
                // Only volume keys set hasPendingSerialInit, after the key listener has turned the
                // page.
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                    hasPendingSerialInit = true;
                }
                return ret;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mControl.hasShowWindow()) {
                showSearchWindow();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (readerHelper != null) {
            if (readerHelper.onKeyUp(keyCode, event))
                return true;
        }

        if (keyListener != null) {
            boolean ret = keyListener.onKey(null, keyCode, event);
            if (ret) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // The search-showing flag is cleared 500ms after a volume key up that the key
                    // listener consumed.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSearchShowing(BookBrowserFragment.this, false);
                        }
                    }, 500);
                }
                return ret;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 返回付费页的HTML代码，不需要付费页时返回null
     *
     * @param spinePos 章节位置
     */
    @Override
    public JNIHtmlItem onLoadFeeHtml(int spinePos) {
        if (!isFeePageEnabled && bookController.getReadingChapIndex() != spinePos) {
            return null;
        }
        if (!isFeeBook()) {
            return null;
        }
        if (isFreeOrTrial()) {
            return null;
        }
        if (bookController.isFeeDisabled()) {
            return null;
        }
        // The cast assumes a fee book's controller is a BookChapterModel.
        if (!((BookChapterModel) bookController).isFeeChapter(spinePos)) {
            return null;
        }
        if (AutoBuySettings.isAutoBuy(bookController.getBook().mBookID)) {
            return null;
        }
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }
        return mPresenter.buildChapterHtml(String.valueOf(bookController.getBook().mBookID), spinePos,
                bookController.getReadingChapIndex());
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int chapIndex, float fromRel, int chapIndexCur, float paraRelAdjust) {
        if (chapIndex != chapIndexCur)
            paraRelAdjust = 1f;
        int count = 0;
        try {
            count = bookChangeNotifier.getIdeaCount(chapIndex + 1, fromRel, paraRelAdjust);
        } catch (Exception e) {
            LOG.e(e);
        }
        return String.valueOf(count);
    }

    @Override
    public JNIAdItem onLoadPageAdItem(int chapIndex, int elementReadPos, int pageIndex, int orientation, RectF recPage, RectF recText,
                                      int pageAdType, boolean isPageInChapterFirst) {
        // In simple layout the page-end item is returned only for page 0 with elementReadPos -1.
        // No adId is set, because drawing uses the detached audio layout instead.
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == pageAdType && isSimpleLayoutMode()) {
            if (elementReadPos == -1 && pageIndex == 0) {
                JNIAdItem adItem = new JNIAdItem();
                adItem.adType = pageAdType;
                return adItem;
            }
        }
        return null;
    }

    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int chapIdx, int elementReadPos, int pageIndex, int orientation, boolean isChapterFirst, boolean isChapterLast) {

        countSearchPage(elementReadPos, pageIndex);

        boolean entryCheckSuishou = ChapterAdManager.getInstance().shouldShowChapterAd(bookDataHelper, layoutCore, isFreeOrTrial());

        Handler handler = getHandler();
        // The first chapNotifySkipCount calls (2 by default) skip the chapter notice. The counter
        // only counts down, so after two pages every later call posts one.
        if (chapNotifySkipCount > 0) {
            --chapNotifySkipCount;
        } else {
            if (handler != null) {
                // Posted to the handler rather than run inline, so the notice runs on the
                // handler's thread after this callback returns. With no handler the notice is
                // dropped, not deferred.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdUtil.notifyChapIndex2Ad(getAdView(BookBrowserFragment.this), elementReadPos, checkVersion(BookBrowserFragment.this, chapIdx), entryCheckSuishou);
                    }
                });
            }
        }

        // When adPosManager3 returns any id, its items alone are returned. Recommendations, the
        // chapter-start hook and adPosManager are all skipped for that page.
        if (adPosManager3 != null) {
            Bundle bundle = adPosManager3.needShowAd(buildCatalogBundle(chapIdx, elementReadPos, pageIndex, orientation,
                    isChapterFirst, isChapterLast));
            List<Integer> adIds = bundle != null ? bundle.getIntegerArrayList("param_ad_id") : null;
            if (adIds != null && adIds.size() > 0) {
                JNIAdItem[] adItems = new JNIAdItem[adIds.size()];
                for (int i = 0; i < adIds.size(); i++) {
                    JNIAdItem adItem = new LifecycleAdItem();
                    adItem.adId = adIds.get(i);
                    adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    adItems[i] = adItem;
                }
                return adItems;
            }
        }
        JNIAdItem[] recItems = null;
        // Recommendations are skipped during auto scroll and in effect mode 3. In a blocked mode
        // they still run when isDefaultChapter() is true.
        if (!layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                && (!isCurrentModeBlocked() || isDefaultChapter()) && recommendHelper != null) {
            int recType = -1;
            if (mPresenter != null) {
                recType = mPresenter.getRecAdId(bookId, elementReadPos, isChapterFirst, isChapterLast, layoutCore.getCatalogCount());
            }
            // A recType of 1 or 2 returns one fixed recommendation item at once. onChapterStart
            // and adPosManager are then skipped for this page.
            if (recType == 1) {
                JNIAdItem[] adItems = new JNIAdItem[1];
                JNIAdItem adItem = new LifecycleAdItem();
                adItem.adId = AdIdSpec.makeAdIdSpec(201326592, 0);
                adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                adItems[0] = adItem;
                return adItems;
            } else if (recType == 2) {
                JNIAdItem[] adItems = new JNIAdItem[1];
                JNIAdItem adItem = new LifecycleAdItem();
                adItem.adId = AdIdSpec.makeAdIdSpec(218103808, 0);
                adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                adItems[0] = adItem;
                return adItems;
            }
            recItems = recommendHelper.getPatchAdItems(elementReadPos, isChapterFirst, isChapterLast, layoutCore.getCatalogCount());
            if (recItems == null) {
                // The fallback items are asked for only when getPatchAdItems returns null.
                recItems = recommendHelper.getFallbackAdItems(elementReadPos, isChapterFirst, isChapterLast, layoutCore.getCatalogCount());
            }
        }

        // This runs on every chapter-first page that gets past the adPosManager3 branch, whether
        // or not any recommendation item was produced.
        if (isChapterFirst && recommendHelper != null) {
            recommendHelper.onChapterStart(getAdController(), getBookIdString(), elementReadPos + 1);
        }

        if (adPosManager != null) {
            String catalogName = getCurrentChapterName();
            List<Integer> adIds = AdUtil.adPosNeedShowAd(adPosManager, elementReadPos, catalogName, pageIndex, orientation,
                    isChapterFirst, isChapterLast, isChapterTokenExpired(chapIdx), entryCheckSuishou);
            if (recItems != null) {
                // A null id list from adPosManager leaves the recommendation items as the whole
                // result.
                if (adIds == null) {
                    return recItems;
                }
                // Each item is inserted at index 0, so recommendations end up ahead of the
                // manager's ids in reverse order. For items [A, B] and ids [x], the result is [B',
                // A', x].
                for (int i = 0; i < recItems.length; i++) {
                    adIds.add(0, AdIdSpec.makeAdIdSpec(recItems[i].adId, 0));
                }
            }
            if (adIds != null && adIds.size() > 0) {
                JNIAdItem[] adItems = new JNIAdItem[adIds.size()];
                for (int i = 0; i < adIds.size(); i++) {
                    JNIAdItem adItem = new LifecycleAdItem();
                    adItem.adId = adIds.get(i);
                    adItem.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                    adItems[i] = adItem;
                }
                return adItems;
            }
        } else {
            // Without adPosManager the presenter is told no page ad exists. Any recommendation
            // items are still returned below.
            mPresenter.onPageAdAbsent();
        }
        if (recItems != null) {
            return recItems;
        }

        return null;
    }



    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (readerHelper != null && readerHelper.isShowing()) {
            readerHelper.dismiss();
        }
        if (chapterNavigator != null && chapterNavigator.isShowing()) {
            chapterNavigator.dismiss();
        }
        onMultiWindowChanged();

        if (readWidget != null) {
            readWidget.onCustomMultiWindowChanged(isInMultiWindowMode);
        }

        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }
}
