package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import banner.ChapterBanner;
import bookcontent.BookContent;
import bookmark.BookmarkView;
import bookview.BookNoteMenu;
import bookview.BookOpener;
import bookview.BookPageListener;
import bookview.ImagePreviewer;
import app.fee.BookBrowserPresenter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import readtheme.BackgroundImage;
import readtheme.ThemeInfo;
import readtheme.UserConfig;

import relation.BookRelationStore;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public boolean mIsImmersive;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;   // ConfigChanger：设置/配置
    public BookContent bookController;           // BookContent：书籍内容
    public HighLighter highLighter;               // HighLighter：高亮
    public Searcher mSearcher;                   // 搜索器
    public AbsWindow dialogWindow;
    public AbsWindow activeWindow;
    public SystemBarTintManager systemBarTintManager;
    public GalleryManager galleryManager;
    public boolean isAudioActive;
    public BookNoteMenu bookNoteMenu;
    public Dialog mDialog;
    public BookOpener bookOpener;
    public boolean mPaused;
    public BookBrowserAudioLayout audioLayout;     // 视图：音频
    public ReadMenu_Bar readMenuBar;            // 视图：菜单
    public ImagePreviewer imagePreviewer;      // 视图：图片预览
    public boolean configDlgFlag;
    public FrameLayout rootLayout;
    public ChapterBanner chapterBanner;
    public boolean isFeePageRequested;
    public BookmarkView bookmarkView;
    public boolean mIsFinish;
    public int chapterIndex;
    public float mReadProgress;
    public boolean mHasPendedDraw;
    public boolean mIsBookSerialized;
    public BookHighLight bookHighLight;
    public Paint mDefaultRectPaint;
    public VideoDrawingCacheEntity videoCacheEntity;
    public boolean isPopupShown;
    public boolean mIsBookInitialized;
    public String bookId;
    public String mMessageExtra;
    public String mMessageText;
    public WindowCustomBackgroundTheme mWindowCustomBackgroundTheme;
    public boolean isAdShowing;
    public Activity_BookBrowser_TXT mActivity;
    public String adInsertPageKey = "ad_insert_page_new";
    public int mWidth = -1;
    public int mHeight = -1;
    public MotionEvent mLastMotionEvent = null;
    public boolean mMessageTextEmpty = true;
    public boolean isBlocked = false;
    public boolean isAnimationEnabled = true;
    public boolean isBookmarkMode = false;
    public String bookType = "";
    public ArrayMap<String, String> infoPanel = new ArrayMap<>();
    public int mLastChapterIndex = -1;
    public boolean mNeedReloadHighlight = false;
    public boolean mNeedUpdateHighlight = false;
    public boolean isFeePageEnabled = true;
    public int chapterIndexOfImage = -1;
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public boolean needStart = false;
    public float mChapterProgress = -1.0F;
    public float mChapterOffset = 0.0F;

    /**
     * 显示搜索控制布局
     */
    private void showSearchWindow() {
        // Without a searcher there is nothing to search, so the window isn't created.
        if (mSearcher == null) {
            return;
        }
        WindowReadSearch w = new WindowReadSearch(getActivity(), mSearcher);
        w.isImmersive = isImmersive();
        w.mIsScreenPortrait = mActivity != null && APP.isScreenPortrait;
        w.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onClosed(int windowId) {
                // Other window ids still reach the navigation-bar, panel-resume and timer-restart
                // steps below. onOpened pauses the same panel and timer, so the two must stay
                // paired.
                if (windowId == w.getId()) {
                    // Exceptions from the search exit or input hide are logged, so the reader
                    // still resumes.
                    try {
                        if (getSearcher(BookBrowserFragment.this) != null) {
                            getSearcher(BookBrowserFragment.this).exit();
                        }
                        w.hideInput();
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                if (getReaderPanel(BookBrowserFragment.this) != null) {
                    getReaderPanel(BookBrowserFragment.this).resume();
                }
                getReadDuration(BookBrowserFragment.this).start();
            }

            @Override
            public void onOpened(int windowId) {
                if (getReaderPanel(BookBrowserFragment.this) != null) {
                    getReaderPanel(BookBrowserFragment.this).pause();
                }
                getReadDuration(BookBrowserFragment.this).pause();
            }
        });
        mControl.show(800000000, w);
        // Pads the content by the navigation-bar height only in immersive mode, where that bar
        // overlaps the window.
        w.setContentPadding(w.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        w.loadSearchRecord();
        // 搜索内容点击
        w.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the jump. An item index that yields no SearchItem
                // simply closes the search.
                w.hideInput();
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
                if (getSearcher(BookBrowserFragment.this) != null) {
                    getSearcher(BookBrowserFragment.this).exit();
                }
                mControl.dissmiss(w.getId());
                SearchItem sItem = (SearchItem) w.mSearchBaseAdapter.getItem(position);
                if (sItem != null) {
                    setFloatViewVisible(false);
                    // Unlike the calls above, this getSearcher result is used without a null
                    // check.
                    getSearcher(BookBrowserFragment.this).setSelectPosition(position);
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    // The search highlight is entered before the jump, so the target page is laid
                    // out with the keywords marked.
                    fragment.layoutCore.enterSearchHighlight(getSearcher(fragment).getSearchKeywords());
                    bookController.jumpToPosition(sItem.mSearchPositionS);//跳转位置
                    runPendingInit(BookBrowserFragment.this);
                }
            }
        });
    }

    public static void resetBookState(BookBrowserFragment fragment) {
        fragment.resetState();
    }

    public static FragmentPresenter getMPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter browserPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setNeedReloadHighlight(BookBrowserFragment fragment, boolean needReload) {
        fragment.mNeedReloadHighlight = needReload;
        return needReload;
    }

    public static MotionEvent getLastMotionEvent(BookBrowserFragment fragment) {
        return fragment.mLastMotionEvent;
    }

    public static boolean isImmersiveMode(BookBrowserFragment fragment) {
        return fragment.mIsImmersive;
    }

    private void hideAudioLayout() {
        if (audioLayout != null) {
            if (audioLayout.getVisibility() == View.VISIBLE) {
                audioLayout.setVisibility(View.GONE);
            }
        }
    }

    private final void showHighlightRect(int paraStart, int charStart, int charEnd, Rect rect) {
        showIdeaPopup(rect, true, paraStart, charEnd, charStart);
    }

    private void sendRefreshMessageDelayed() {
        // Delays message 200203 by 250ms.
        getHandler().sendEmptyMessageDelayed(200203, 250L);
    }

    private void setMessageTexts(String text, String extra, boolean flag) {
        mMessageExtra = extra;
        mMessageText = text;
        // The flag parameter is not used. The empty state follows text only, not extra.
        mMessageTextEmpty = TextUtils.isEmpty(text);
    }

    public static void refreshLayout2(BookBrowserFragment fragment) {
        fragment.toggleNightMode();
    }

    public static FragmentPresenter peekPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void refreshListView(BookBrowserFragment fragment, ListView view, boolean flag) {
        fragment.updateListView(view, flag);
    }

    public static void dispatchText(BookBrowserFragment fragment, String text) {
        fragment.processText(text);
    }

    public static MotionEvent setLastMotionEvent(BookBrowserFragment fragment, MotionEvent event) {
        fragment.mLastMotionEvent = event;
        return event;
    }

    public static boolean setImmersiveMode(BookBrowserFragment fragment, boolean immersive) {
        fragment.mIsImmersive = immersive;
        return immersive;
    }

    private void applyHighlightColor(int color) {
        saveHighlightColor(color, true);
    }

    /**
     * A book counts as unavailable when it has no content or info, is a preview, has
     * mBookOverStatus 1, or has mBookID 0. The null checks come first, so the later getBookInfo()
     * calls can't hit null.
     */
    private boolean isBookUnavailable() {
        BookContent content = bookController;
        return content == null || content.getBookInfo() == null || bookController.isPreviewBook()
                || bookController.getBookInfo().mBookOverStatus == 1 || bookController.getBookInfo().mBookID == 0;
    }

    private final void logVisibility(boolean flag) {
        LOG.E("LOG", "setVisibility:" + flag);
    }

    private void showCustomBackgroundTheme() {
        if (GuideUtil.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        WindowCustomBackgroundTheme theme = new WindowCustomBackgroundTheme(getActivity().getApplicationContext());
        mWindowCustomBackgroundTheme = theme;
        theme.setOnViewClickListener(new WindowCustomBackgroundTheme.OnViewClickListener() {
            @Override
            public void onItemClick(View view, int type, ThemeInfo themeInfo) {
                WindowReadFont window = (WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001);
                if (window != null) {
                    window.changeThemeSelected(themeInfo);
                }
                BookBrowserFragment.this.configChanger.themeTo(themeInfo.name);
                // Type 1 is a font-color pick and needs an Integer tag. Type 2 is a background
                // pick: an Integer tag is a color, and any other tag is cast to BackgroundImage.
                // Other types only apply themeTo and the font-window selection above.
                if (type != 1) {
                    if (type == 2) {
                        // Theme names with the "theme_bg_yejian" prefix switch night mode on.
                        // Other names record the current theme as the read style and switch night
                        // mode off.
                        if (themeInfo.name.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeInfo.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig()
                                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        Object tag = view.getTag();
                        if (tag instanceof Integer) {
                            int color = (Integer) tag;
                            BookBrowserFragment.this.configChanger.bgColorTo(color);
                        } else {
                            BackgroundImage image = (BackgroundImage) view.getTag();
                            BookBrowserFragment.this.configChanger.useBgImg(true);
                            BookBrowserFragment.this.configChanger.bgImgTo(image.path);
                        }
                        BookBrowserFragment.this.refreshReadTheme(-2);
                        BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                        BookBrowserFragment.onThemeChanged(BookBrowserFragment.this);
                    }
                } else {
                    int color = (Integer) view.getTag();
                    BookBrowserFragment.this.configChanger.fontColorTo(color);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("ztys", String.valueOf(color));
                    BEvent.event("bkmu060301", map);
                    BookBrowserFragment.this.refreshReadTheme(-2);
                    BookBrowserFragment.this.layoutCore.reloadChapterPatchItem(false);
                    BookBrowserFragment.onThemeChanged(BookBrowserFragment.this);
                }
            }

            @Override
            public void onViewClick(View view, int type, ThemeInfo themeInfo) {
                // Type 3 opens the background picker. Type 4 restores the stored user background
                // and font color. Other types are ignored.
                if (type != 3) {
                    if (type == 4) {
                        // 恢复默认背景
                        BookBrowserFragment.this.configChanger.themeTo(themeInfo.name);
                        if (themeInfo.name.startsWith("theme_bg_yejian")) {
                            ConfigMgr.getInstance().getReadConfig().changeReadNight(themeInfo.name);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                        } else {
                            ConfigMgr.getInstance().getGeneralConfig()
                                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                            ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                        }
                        // Refresh runs before the user-store background and font color are
                        // reapplied.
                        BookBrowserFragment.this.refreshReadTheme(-2);
                        UserConfig userConfig = ConfigMgr.getInstance().getConfig_UserStore();
                        if (userConfig.useBgImage) {
                            BookBrowserFragment.this.configChanger.useBgImg(true);
                            BookBrowserFragment.this.configChanger.bgImgTo(userConfig.bgImagePath);
                        } else {
                            BookBrowserFragment.this.configChanger.bgColorTo(userConfig.bgColor);
                        }
                        BookBrowserFragment.this.configChanger.fontColorTo(userConfig.fontColor);
                        WindowReadFont window = (WindowReadFont) BookBrowserFragment.this.mControl.getWindow(900000001);
                        if (window != null) {
                            window.changeThemeSelected(themeInfo);
                        }
                        APP.showToast("\u8bbe\u7f6e\u6210\u529f");
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                        data.page_key = BookBrowserFragment.this.getPageKey();
                        data.cli_res_type = "recovery";
                        data.block_type = "background";
                        data.block_name = "\u81ea\u5b9a\u4e49\u80cc\u666f";
                        Util.clickEvent(data);
                    }
                } else {
                    BEvent.event("bkmu_bkg");
                    // Removing before reposting keeps repeated taps within 200ms down to a single
                    // run of the background runnable.
                    BookBrowserFragment.this.getHandler()
                            .removeCallbacks(BookBrowserFragment.getBackgroundRunnable(BookBrowserFragment.this));
                    BookBrowserFragment.this.getHandler()
                            .postDelayed(BookBrowserFragment.getBackgroundRunnable(BookBrowserFragment.this), 200L);
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = "\u4e66\u7c4d\u9605\u8bfb\u9875";
                    data.page_key = BookBrowserFragment.this.getPageKey();
                    data.cli_res_type = "image";
                    data.block_type = "background";
                    data.block_name = "\u81ea\u5b9a\u4e49\u80cc\u666f";
                    Util.clickEvent(data);
                }
            }
        });
        theme.setWindowInfo(APP.isScreenPortrait, isImmersive(), mWidth, mHeight);
        mControl.show(900000002, theme);
    }

    public static void showCommentErrMsg(BookBrowserFragment fragment) {
        fragment.showCommentError();
    }

    public static AbsWindow setDialogWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.dialogWindow = window;
        return window;
    }

    public static boolean setFeePageRequested(BookBrowserFragment fragment, boolean requested) {
        fragment.isFeePageRequested = requested;
        return requested;
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static GalleryManager getGalleryManager(BookBrowserFragment fragment) {
        return fragment.galleryManager;
    }

    public static void openSearchWindow(BookBrowserFragment fragment) {
        fragment.showSearchWindow();
    }

    /**
     * Draws the video placeholder onto the page canvas. A default-rect request paints the rounded
     * path with mDefaultRectPaint and skips the video frame. Otherwise the frame is drawn only if
     * it exists and is not recycled. Always clears videoCacheEntity and returns true, so each
     * entity is drawn once per assignment.
     */
    private boolean drawVideoCache(Canvas canvas, VideoDrawingCacheEntity entity) {
        // 四个角的圆角半径，每个角取 x、y 两个值
        float[] radii = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        // Path.addRoundRect expects eight values in clockwise order from top-left: top-left x/y,
        // top-right x/y, bottom-right x/y, bottom-left x/y. Here slots 4–5 take the left-bottom
        // corner and slots 6–7 the right-bottom corner, so the bottom pair follows this fixed
        // order when the entity reports different bottom radii.
        radii[0] = entity.getLeftTopCorner();
        radii[1] = entity.getLeftTopCorner();
        radii[2] = entity.getRightTopCorner();
        radii[3] = entity.getRightTopCorner();
        radii[4] = entity.getLeftBottomCorner();
        radii[5] = entity.getLeftBottomCorner();
        radii[6] = entity.getRightBottomCorner();
        radii[7] = entity.getRightBottomCorner();
        // The filter turns on bitmap filtering and anti-aliasing, so the clipped corners and the
        // scaled frame are smoothed.
        canvas.setDrawFilter(drawFilter);
        Path path = new Path();
        RectF videoRect = getVideoRect(entity);
        path.addRoundRect(videoRect, radii, Path.Direction.CW);
        Bitmap videoBitmap = entity.getVideoBitmap();
        if (entity.isDrawDefaultRect()) {
            initDefaultRectPaint();
            canvas.drawPath(path, mDefaultRectPaint);
        } else if (videoBitmap != null && !videoBitmap.isRecycled()) {
            // save/restore keeps the clip local to the frame, so the play button and later page
            // drawing are not cut to the rounded rect.
            canvas.save();
            canvas.clipPath(path);
            // A null source rect draws the whole bitmap, scaled into videoRect.
            canvas.drawBitmap(videoBitmap, null, videoRect, null);
            canvas.restore();
        }
        Bitmap playBtnBitmap = entity.getPlayBtnBitmap();
        // The button is centred on the entity's box. For example, with leftX 100, rightX 500 and a
        // 60px-wide button, x = 100 + 400/2 − 30 = 270. The result is truncated to int.
        if (playBtnBitmap != null && !playBtnBitmap.isRecycled()) {
            // 播放按钮居中绘制
            canvas.drawBitmap(playBtnBitmap,
                    (int) (entity.getLeftX() + (entity.getRightX() - entity.getLeftX()) * 1.0F / 2.0F
                    - playBtnBitmap.getWidth() * 1.0F / 2.0F),
                    (int) (entity.getLeftY() + (entity.getRightY() - entity.getLeftY()) * 1.0F / 2.0F
                    - playBtnBitmap.getHeight() * 1.0F / 2.0F), null);
        }
        // Clearing the entity here means a later draw pass does nothing until a new entity is set.
        videoCacheEntity = null;
        return true;
    }

    private void setHighlightColor(int color, boolean report) {
        saveHighlightColor(color, report);
    }

    private final void showImageStrs(JNIMessageStrs strs, Rect rect) {
        handleMessageStr(strs.str1, rect);
    }

    // 按类型清除本书的关联记录
    private void clearBookRelationData(int type) {
        if (type == 3) {
            BookRelationStore.getInstance().setInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_AI" + bookId, 0);
        } else if (type == 2) {
            BookRelationStore.getInstance().setInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_tts" + bookId, 0);
        } else if (type == 1) {
            BookRelationStore.getInstance().setInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_tts" + bookId, 0);
        } else if (type == 0) {
            BookRelationStore.getInstance().setInt("bookRelation" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_player" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_AI" + bookId, 0);
            BookRelationStore.getInstance().setInt("bookRelation_tts" + bookId, 0);
        }
    }

    public static boolean isPopupShowing(BookBrowserFragment fragment) {
        return fragment.isPopupShown;
    }

    public static AbsWindow setSearchWindow(BookBrowserFragment fragment, AbsWindow window) {
        fragment.activeWindow = window;
        return window;
    }

    public static void processChapterImage(BookBrowserFragment fragment, boolean flag, int paraIndex, int charIndex, int chapterIndex, String text, IdeaListLoadHandler handler) {
        fragment.handleChapterImage(flag, paraIndex, charIndex, chapterIndex, text, handler);
    }

    public static BookBrowserAudioLayout getAudioLayout(BookBrowserFragment fragment) {
        return fragment.audioLayout;
    }

    public static void destroyFragment(BookBrowserFragment fragment) {
        fragment.releaseResources();
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    private void updateHighlightStates() {
        bookHighLight = null;
        dismissSelection(true);
    }

    /**
     * Persists the color as the default highlight color before anything else, so it is stored even
     * if no highlight exists yet. When bookHighLight is set, that highlight is recolored, re-laid
     * out and the page refreshed. Otherwise a new highlight is added from the current selection. A
     * negative id from addHighlight is shown to the user with the already-exists message.
     */
    private void saveHighlightColor(int color, boolean report) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }

        if (bookHighLight != null) {
            bookController.updateHighlightColor(bookHighLight, color);
            // The type is passed as both the old and the new type, so only the color changes.
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            layoutCore.onRefreshPage(true);
            chapterBanner.updateHighlight(bookHighLight);
        } else if (bookController.addHighlight(null, color) < 0L) {
            APP.showToast(com.vellelor.iReaderFree.R.string.add_bookNote_isExist);
        }

        // Runs on both paths: drops the edited highlight reference and dismisses the selection, so
        // a later color pick doesn't recolor the same item again.
        updateHighlightStates();

        // The event and feature task fire only when report is true. applyHighlightColor always
        // reports.
        if (report) {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("color", String.valueOf(color));
            BEvent.event("ps_color", params);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * No preview on an HTML fee page, or while text is selected, so the preview won't cover those
     * interactions.
     */
    private final void showImagePreview(JNIMessageStrs strs, int state, Rect rect, boolean flag) {
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        if (!TextUtils.isEmpty(getSelectedText())) {
            return;
        }
        Rect previewRect = new Rect(rect);
        // 低版本显示状态栏时，预览区域需下移状态栏高度
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int statusBarHeight = Util.getStatusBarHeight();
            previewRect.top += statusBarHeight;
            previewRect.bottom += statusBarHeight;
        }
        (imagePreviewer = new ImagePreviewer(getActivity(), rootLayout, previewRect, new PinchImageView.onImageViewStateChangeListener() {
            @Override
            public void onImageViewDismiss() {
                // Clears the previewer reference on dismiss, so the next show starts fresh.
                BookBrowserFragment.setImagePreviewer(BookBrowserFragment.this, null);
            }

            @Override
            public void onImageViewShow() {}

            @Override
            public void onShareHide() {}

            @Override
            public void onShareShow() {}
        })).show(layoutCore, strs.str1, strs.str2, flag, false);
    }

    private void updateMultiWindow() {
        WindowControl mControl = this.mControl;
        // Only acts when a window is showing. The status bar is forced visible only when the read
        // config hides it and a menu bar exists.
        if (mControl != null && mControl.hasShowWindow()) {
            this.mControl.resetByMultiWindow(isImmersive());
            this.mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readMenuBar != null) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                mActivity.showSystemStatusBar();
                // Outside multi-window the fixed menu header height is used. In multi-window the
                // padding is recomputed.
                if (!APP.isInMultiWindowMode) {
                    readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                } else {
                    updateMenuBarPadding(readMenuBar);
                }
            }
        }
    }
}
