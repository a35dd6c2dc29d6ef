package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;

import b9.BookPageListener;
import b9.PageHelper;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.voice.entity.Relation;

import ia.StringUtil;

import app.analytics.SensorsTracker;

import k8.BookContent;

import org.json.JSONException;
import org.json.JSONObject;

import app.tts.TtsController;

import app.fee.BookBrowserPresenter;

import ya.ReadStatsManager;
import ya.ReadWindowCache;
import ya.UrlCallback;
import ya.WebViewStateListener;
import ya.WindowStatusListener;

import z6.IdeaStore;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIEventCallback,
        JNIChapterGraphKeywordCallback, GlobalObserver.EpubFontSwitchObserver, BookPageListener, JNITokenLoader
{
    public static final long AD_SHORT_INTERVAL_MS = 90000L;

    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public Searcher searcher;
    public String bookId2;
    public TtsController ttsController;
    public boolean hasAd2;
    public View.OnKeyListener keyListener;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver broadcastReceiver;
    public GestureDetector gestureDetector;
    public PageHelper pageHelper;
    public footer.recommend.ChapterFooterRec recommendHelper;
    public boolean active;
    public boolean isAdLoaded;
    public int startTime;
    public float brightness;
    public long lastActionTime;
    public Paint paint;
    public VideoDrawingCacheEntity videoDrawingCache;
    public String bookName;
    public String currentTitle;
    public IAdView adView;
    public LayoutInflater layoutInflater;
    public i9.ReadTask.Callback readTaskCallback;
    public String bookName2;
    public String authorName;
    public String chapterTitle;
    public String sourceTag;
    public String extraInfo;
    public Bundle savedBundle;
    public boolean hasAd;
    public boolean isPaused;
    public boolean isStarted;
    public int adCount;

    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int currentIndex = -1;
    public Time currentTime = new Time();
    public boolean isAnimationEnabled2 = true;
    public boolean isBlocked = false;
    public boolean isAdShowing3 = false;
    public boolean hasForcedPortrait = false;
    public boolean isReady = false;

    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ListenerFont fontListener = new ListenerFont()
    {
        @Override
        public boolean changeHVLayout(boolean bHorizontal)
        {
            if (bookController != null && bookController.getBookType() != 0)
            {
                APP.showToast(R.string.book_forbiden_layout_type_change);
                return false;
            }

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", String.valueOf(bHorizontal ? 0 : 1));
            BEvent.event("verTyp", map);

            configChanger.changeHVLayout(bHorizontal);

            setFullScreen(BookBrowserFragment.this, bHorizontal);

            if (bHorizontal)
                resetPageLayout(BookBrowserFragment.this);

            if (getHighLighter(BookBrowserFragment.this) != null)
                getHighLighter(BookBrowserFragment.this).setIsVertical(isVertical(BookBrowserFragment.this));

            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3)
            {
                layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                layoutCore.reloadTurnEffect();
            }
            if (getSearcher(BookBrowserFragment.this) != null)
                getSearcher(BookBrowserFragment.this).reset();

            return true;
        }

        @Override
        public boolean changeLanguage(boolean b)
        {
            if (bookController != null && !bookController.canChangeLanguage())
            {
                APP.showToast(R.string.book_forbiden_fjc);
                return false;
            }

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(bookController.getBook().mBookID));
            map.put("tg", String.valueOf(b ? 0 : 1));
            BEvent.event("bkmu060302", map);

            configChanger.changeLauguage(b);
            if (getSearcher(BookBrowserFragment.this) != null)
                getSearcher(BookBrowserFragment.this).reset();

            return true;
        }

        @Override
        public void gotoSettings()
        {
            mControl.dissmiss(900000001);
            showSettings(BookBrowserFragment.this);
        }

        @Override
        public void onChangeFont(String newFontName)
        {
            configChanger.fontFamilyTo(newFontName, 0);
            BEvent.event("bkmu0502", newFontName);
        }

        @Override
        public void onChangeFontSize(int iSize)
        {
            configChanger.sizeTo(iSize);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("val", String.valueOf(iSize));
            BEvent.event("bkmu0501", map);

            boolean isVoice = ttsController != null && ttsController.isPlayingOrPaused();
            if (!isVoice)
            {
                if (getUserSessionManager(BookBrowserFragment.this) != null)
                {
                    final int chapterIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
                    getUserSessionManager(BookBrowserFragment.this).onReadProgress(chapterIndex, 0, !layoutCore.hasNextChap(),
                            layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
                }
            }
        }

        @Override
        public void tryLoadFont()
        {
            try
            {
                SensorsTracker.trackReadSettingsButton("字体", "none", "字体", getSensorPageInfo2());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            mControl.dissmiss(900000001);
            getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    BEvent.event("more_fonts", 2);
                    setFontList(BookBrowserFragment.this, new WindowReadFontList(BookBrowserFragment.this.getContext()));
                    getFontList(BookBrowserFragment.this).setOnFontFamilyChangedListener(new WindowReadFontList.OnFontFamilyChangedListener()
                            {
                                @Override
                                public void onFontFamilyChanged(String fontFamily, int cachePosition)
                                {
                                    configChanger.fontFamilyTo(fontFamily, cachePosition);
                                    if (getReadMenu(BookBrowserFragment.this) != null)
                                    {
                                        getReadMenu(BookBrowserFragment.this).onFontFamilyChanged();
                                    }
                                }
                            });
                    getFontList(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus()
                    {
                        @Override
                        public void onClosed(int flag)
                        {
                            if (getReadMenu(BookBrowserFragment.this) != null)
                            {
                                getReadMenu(BookBrowserFragment.this).showBottomLayout(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onOpened(int flag)
                        {
                        }
                    });
                    mControl.show(900000001, getFontList(BookBrowserFragment.this));
                    if (getReadMenu(BookBrowserFragment.this) != null)
                    {
                        getReadMenu(BookBrowserFragment.this).showBottomLayout(View.GONE);
                    }
                }
            }, 300L);

        }
    };

    public Runnable openLocalImageTask = new Runnable()
    {
        @Override
        public void run()
        {
            restoreSystemStatusBar();

            Intent intent = new Intent(getActivity(), ActivityLocalImage.class);
            intent.putExtra("BookPath", "");
            startActivityForResult(intent, 9);

            Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    public boolean isHighlightShown = false;
    public boolean isNoteShown      = false;

    public UrlCallback jsUrlCallback = new UrlCallback()
    {
        @Override
        public void onCallback(String data)
        {
            // 获取数据内容
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                String url = jsonObject.optString("url", "");
                setSearchKeyword(BookBrowserFragment.this, url);
                if (TextUtils.isEmpty(getSearchKeyword(BookBrowserFragment.this)))
                {
                    setMenuEnabled(BookBrowserFragment.this, false);
                    setPendingSave(BookBrowserFragment.this, false);
                    return;
                }
                setPendingSave(BookBrowserFragment.this, true);
            } catch (Exception e)
            {
                LOG.e(e);
            }
        }
    };
    public WindowStatusListener windowStatusListener = new WindowStatusListener()
    {
        @Override
        public void onStatusChanged(int flag)
        {
            if (getCommonWindow(BookBrowserFragment.this) == null)
                return;
            switch (flag)
            {
                case 1:
                    getCommonWindow(BookBrowserFragment.this).setVisibility(View.VISIBLE);
                    getCommonWindow(BookBrowserFragment.this).setShowTitleBar(true);
                    int maskAreaHeight = getWindowWebView(BookBrowserFragment.this).getTop();
                    getCommonWindow(BookBrowserFragment.this).setMaskArea(maskAreaHeight);
                    break;
                case 2:
                    //全屏需要画遮罩
                    if (getCommonWindow(BookBrowserFragment.this).isFullScreen())
                    {
                        getCommonWindow(BookBrowserFragment.this).setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                    }
                    break;
                case 3:
                    if (getCommonWindow(BookBrowserFragment.this) != null)
                    {
                        //全屏恢复遮罩颜色
                        if (getCommonWindow(BookBrowserFragment.this).isFullScreen())
                        {
                            getCommonWindow(BookBrowserFragment.this).setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                        }
                    }
                    break;
                case 4:
                    IreaderApplication.getInstance().getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            stopTtsPlayback(BookBrowserFragment.this);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    public ReadWindowCache jsCallbackListener = new ReadWindowCache()
    {
        @Override
        public void onJsCallback(final String data)
        {
            if (APP.getCurrActivity() == null)
                return;
            APP.getCurrActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getCommonWindow(BookBrowserFragment.this) == null || getWindowWebView(BookBrowserFragment.this) == null)
                        return;
                    try
                    {
                        JSONObject base = new JSONObject(data);
                        String callback = base.optString("callback", null);
                        String goodsData = base.optString("data", "");
                        String beforeClose = base.optString("before_close", "");
                        String location = base.optString("location", "");
                        if (!StringUtil.isEmpty(beforeClose) && !StringUtil.isEmpty(goodsData))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + beforeClose + "(" + goodsData + ")");
                        } else if (!StringUtil.isEmpty(beforeClose))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + beforeClose + "()");
                        }
                        ReadStatsManager.getInstance().dispatch(4, getCommonWindow(BookBrowserFragment.this));

                        if (!StringUtil.isEmpty(location))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl(location);
                        } else if (!StringUtil.isEmpty(callback) && !StringUtil.isEmpty(goodsData))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + callback + "(" + goodsData + ")");
                        } else if (!StringUtil.isEmpty(callback))
                        {
                            getWindowWebView(BookBrowserFragment.this).loadUrl("javascript:" + callback + "()");
                        }
                    } catch (JSONException e)
                    {
                        LOG.e(e);
                    }
                }
            });
        }
    };
    public WebViewStateListener webViewListener = new WebViewStateListener()
    {
        @Override
        public void onStateChanged(WindowWebView v, int state, final Object data)
        {
            if (state == 2)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getCommonWindow(BookBrowserFragment.this) != null)
                        {
                            getCommonWindow(BookBrowserFragment.this).setShowTitle(true, (String) data);
                        }
                    }
                });
            }
        }
    };


    public sb.RelationLoader.RelationCallback relationListener = new sb.RelationLoader.RelationCallback()
    {

        @Override
        public void onRelation(Relation data)
        {
            setVoiceRelation(BookBrowserFragment.this, data);

            hasAd = true;
        }
    };

    public ActionObservable.ActionReceiver ideaActionReceiver = new ActionObservable.ActionReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent == null ? null : intent.getExtras();
            if (bundle == null)
            {
                return;
            }
            final int id = bundle.getInt("bookid");
            if (id != bookController.getBook().mBookID)
            {
                return;
            }
            getActionReceiver(BookBrowserFragment.this).abortBroadcastImp();
            final String uniqueCheck = bundle.getString("uniquechek");
            final boolean isHighlight = bundle.getBoolean("type");
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    LocalIdeaBean data = isHighlight ? DBAdapter.getInstance().queryHighLightByUnique(id, uniqueCheck)
                            : IdeaStore.getInstance().query(uniqueCheck);
                    bookController.updateIdea(data);
                    refreshPage2(BookBrowserFragment.this);
                }
            });
        }
    };
    public JNIAdItemCallback adItemCallback = new JNIAdItemCallback()
    {
        @Override
        public void onShow(final JNIAdItem adItem)
        {
            if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            {
                if (AdIdSpec.getAdType(adItem.adId) == 50331648)
                {
                    AdUtil.notifyAdShow(getAdPosManager3(BookBrowserFragment.this), getActivity(), adItem.adId);
                    LOG.E("JTY","onShow");
                } else if (AdIdSpec.getAdType(adItem.adId) == 67108864)
                {
                    AdUtil.notifyAdShow(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                    LOG.E("JTY","onShow");
                    setAdDisplayed(BookBrowserFragment.this, true);
                } else
                {
                    AdUtil.notifyAdShow(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                    if (AdIdSpec.getAdType(adItem.adId) == 33554432)
                    {
                        int tempInt = bookController.getCurrentChapter() + 1;
                        final String chapterName = getChapterName(tempInt);
                        LOG.E("JTY","章节名称："+chapterName);

                        AdUtil.notifyNextChapName2Ad(getAdPosManager2(BookBrowserFragment.this), adItem.adId, chapterName);
                    }

                }
            }

        }

        @Override
        public void onHide(JNIAdItem adItem)
        {
            if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
            {
                if (AdIdSpec.getAdType(adItem.adId) == 67108864)
                {
                    AdUtil.notifyAdHide(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                } else if (AdIdSpec.getAdType(adItem.adId) == 50331648)
                {
                    AdUtil.notifyAdHide(getAdPosManager3(BookBrowserFragment.this), getActivity(), adItem.adId);
                } else
                {
                    AdUtil.notifyAdHide(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                }
            }
        }

        @Override
        public void onDestory(final JNIAdItem adItem)
        {
            getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (adItem.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value)
                    {
                        if (AdIdSpec.getAdType(adItem.adId) == 50331648)
                        {
                            AdUtil.notifyAdDestroy(getAdPosManager3(BookBrowserFragment.this), getActivity(), adItem.adId);
                        } else if (AdIdSpec.getAdType(adItem.adId) == 67108864)
                        {
                            AdUtil.notifyAdDestroy(getAdPosManager(BookBrowserFragment.this), getActivity(), adItem.adId);
                        } else if (AdIdSpec.getAdType(adItem.adId) == 117440512)
                        {
                            recommendHelper.clearRecLayout();
                        } else if (AdIdSpec.getAdType(adItem.adId) == 150994944)
                        {
                            recommendHelper.releaseRewardAd();
                        } else if (AdIdSpec.getAdType(adItem.adId) == 201326592)
                        {
                            if (getPresenter5(BookBrowserFragment.this) != null)
                            {
                                ((BookBrowserPresenter) getPresenter9(BookBrowserFragment.this)).refreshRecView();
                            }
                        } else if (AdIdSpec.getAdType(adItem.adId) == 218103808)
                        {
                            if (presenterOf(BookBrowserFragment.this) != null)
                            {
                                ((BookBrowserPresenter) presenterFrom(BookBrowserFragment.this)).clearChapterRewardView();
                            }
                        } else
                        {
                            AdUtil.notifyAdDestroy(getAdPosManager2(BookBrowserFragment.this), getActivity(), adItem.adId);
                        }

                    }

                }
            });


        }

        @Override
        public void onManageDetailPage()
        {
        }
    };


    public int lastSelectedChap = -1;
    public int lastPageOffset   = Integer.MIN_VALUE;
    public int lastPercent      = Integer.MIN_VALUE;
}
