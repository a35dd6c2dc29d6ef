package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import b9.BookNoteMenu;
import b9.BookPageListener;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import ia.BitmapUtil;
import ia.StringUtil;
import i9.ChapterAdManager;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import k8.BookContent;

import qb.AvatarFrameManager;

import app.tts.TtsController;

import sa.BookPlayInfo;

import app.fee.BookBrowserPresenter;

import x6.IdeaDialog;
import x6.IdeaManager;

import y5.BookOpenManager;
import y5.BookOpenRecorder;

import y6.HighlightItem;

import z6.PercentIdeaDB;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public LayoutCore layoutCore;
    public boolean addedToBookshelf;
    public BookContent bookController;
    public TtsController ttsController;
    public TWSManager twsManager;
    public BookNoteMenu bookLoader;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver broadcastReceiver;
    public BookView bookView;
    public ReadMenu_Bar readMenuBar;
    public boolean isNightMode;
    public boolean realVoiceEnabled;
    public boolean isPaused;
    public boolean aiVoiceEnabled;
    public boolean isBookLoaded;
    public int voiceMode;
    public int pageCount;
    public float brightness;
    public boolean hasReachedEndOnce;
    public boolean isAiMode;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public boolean isDirty;
    public boolean active;
    public boolean hasAd;
    public boolean isListenRead;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public Time currentTime = new Time();
    public boolean isMenuLocked = false;
    public boolean isHighlightShown = false;
    public boolean isNoteShown = false;

    public boolean hasPageAd() {
        if (layoutCore == null) {
            return false;
        }
        JNIAdItem[] curtPageAdList = layoutCore.getCurtPageAdList();
        if (curtPageAdList == null) {
            return false;
        }
        for (int i = 0; i < curtPageAdList.length; i++) {
            if (curtPageAdList[i] != null) {
                int type = AdIdSpec.getAdType(curtPageAdList[i].adId);
                // The loop stops at the first non-null ad whose type is 67108864. A null layout or
                // a null ad list returns false.
                if (type == 67108864) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshBookView() {
        bookView.requestLayout();
    }

    public int getStatusBarHeight(Context context) {
        // Returns 0 when the platform does not define the status_bar_height resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    public void reloadChapterPatch(final Runnable runnable) {
        setLayoutMode(bookController.getChapterIndex());
        // Both tasks are posted to the application handler and could run after the fragment has
        // been detached, so each one checks getActivity() first. The patch reload runs about 300
        // ms after the ad notification task.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                layoutCore.reloadChapterPatchItem(false);
            }
        }, 300);
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                int chapterIndex = 0;
                try {
                    // A negative chapter index from the core falls back to chapter 0 before it is
                    // passed to the ad layer.
                    int tempIndex = core.getPositionChapIndex(bookController.getPosition());
                    chapterIndex = tempIndex>=0?tempIndex:chapterIndex;
                    AdUtil.notifyChapIndex2Ad(BookBrowserFragment.getAdView(BookBrowserFragment.this), chapterIndex, BookBrowserFragment.isFreeChapterLockedFor(BookBrowserFragment.this), ChapterAdManager.getInstance().getAdInfo(ttsController,layoutCore,isFreeOrTrial()));
                    refreshBookView();
                    BookBrowserFragment.postToHandler(BookBrowserFragment.this, runnable);
                } catch (Exception e) {
                }
            }
        });
    }

    public ArrayList<View> getTopViews() {
        ArrayList<View> views = new ArrayList<View>();
        if (readMenuBar != null && readMenuBar.getTopView() != null) {
            views.add(readMenuBar.getTopView());
        }
        return views;
    }

    public boolean isTtsActive() {
        // This returns addedToBookshelf and does not query TTS state.
        return addedToBookshelf;
    }

    public void reloadFeeHtml(final int index) {
        // Local books have no fee pages, so nothing is reloaded for them.
        if (bookController.isLocalBook()) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int[] indexs = null;
                int nextChapIndex = index;
                // When index is -1, the current chapter is reloaded and the next chapter is the
                // current one plus 1. When it is -2, indexs stays null and the next chapter is the
                // current one plus 1. Any other value is treated as one past the target, so with
                // index 5 chapter 4 is reloaded and 5 is reported.
                if (index == -1) {
                    indexs = new int[1];
                    indexs[0] = bookController.getChapterIndex();
                    nextChapIndex = bookController.getChapterIndex() + 1;
                } else if (index == -2) {
                    nextChapIndex = bookController.getChapterIndex() + 1;
                } else {
                    indexs = new int[1];
                    indexs[0] = index - 1;
                }
                layoutCore.reloadFeeHtml(indexs);
                if (getHandler() != null) {
                    Message msg = new Message();
                    // Message 920038 carries the next chapter index in arg1.
                    msg.what = 920038;
                    msg.arg1 = nextChapIndex;
                    getHandler().sendMessage(msg);
                }
                BookBrowserFragment.updateReadState(BookBrowserFragment.this, false, false);
            }
        });
    }

    public TtsController getReaderManager() {
        return ttsController;
    }

    public void updateVoiceInfo(BookPlayInfo info) {
        if (info == null) {
            realVoiceEnabled = false;
            aiVoiceEnabled = false;
            return;
        }
        int voiceId = -1;
        try {
            // A voiceId that is not numeric is logged and left at -1. With -1, the real-voice id,
            // name and type are not applied below.
            voiceId = Integer.parseInt(info.voiceId);
        } catch (NumberFormatException e) {
            LOG.e(e);
        }
        realVoiceEnabled = info.hasRealVoice();
        aiVoiceEnabled = info.hasAiVoice();
        int mode = voiceMode = info.mode;
        TWSManager manager = twsManager;
        if (manager != null) {
            manager.setMode(mode);
        }
        if (aiVoiceEnabled) {
            TWSManager aiManager = twsManager;
            if (aiManager != null) {
                aiManager.setVoiceType(26);
            }
        }
        if (realVoiceEnabled) {
            TWSManager realManager = twsManager;
            if (realManager != null && voiceId > 0) {
                realManager.setVoiceId(info.voiceId);
                twsManager.setVoiceName(info.voiceName);
                twsManager.setVoiceType(info.voiceType);
            }
        }
        WindowControl control = this.mControl;
        // The TTS window is updated on the UI thread, and only while it is showing and some voice
        // is enabled.
        if (control != null && control.isShowing(900000004) && (realVoiceEnabled || aiVoiceEnabled)) {
            final AbsWindow window = this.mControl.getWindow(900000004);
            if (window instanceof WindowReadTTS) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((WindowReadTTS) window).showRealPersonVoice();
                    }
                });
            }
        }
    }

    public boolean needsDbRecovery() {
        BookItem book = bookController != null ? bookController.getBookItem() : null;
        // Looks up the database record without a path, so that a missing record can be detected
        // while a book is open.
        BookItem dbBook = book != null ? DBAdapter.getInstance().queryBookIDWithoutPath(bookController.getBookItem().mBookID, bookController.getBookItem().mFile) : null;
        // Recovery is needed only when the fragment is paused, the book is open but not yet
        // loaded, and no database record was found. Even then it is skipped while another open is
        // in progress, the recorder already marks the path as loaded, or a backup open is running.
        boolean needRecovery = isPaused && bookController != null && bookController.isOpened() && !isBookLoaded && dbBook == null;
        if (needRecovery) {
            if (bookController != null) {
                book = bookController.getBookItem();
            }
            // Without a book item the fragment's hash code is used in place of a path, so the
            // recorder lookup still has a key.
            String bookPath = (book == null) ? String.valueOf(hashCode()) : book.mFile;
            boolean loadBookStatus = BookOpenRecorder.getInstance().isLoaded(bookPath);
            if (BookOpenManager.getInstance().isOpening()) {
                return false;
            }
            if (loadBookStatus || ConfigMgr.getInstance().mBakDBBookOpening) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void resetViews() {
    }

    private void clearPendingState() {
    }

    private final void onMessageStrs(JNIMessageStrs msgStr, Rect msgRect) {
    }

    private void applyTextSetting(String setting, boolean isChecked, boolean isOpen) {
    }

    @Deprecated
    private void clearCache() {
    }

    private void setTtsVisible(boolean isVisible) {
    }

    private boolean isFeatureEnabled() {
        return true;
    }

    @Deprecated
    private void updateLegacyView() {
    }

    private void handlePageEvent(int event, int firstVisibleLine, boolean currentPageIndex, Bundle bundle) {
    }

    @Deprecated
    private void updateChapterState(boolean isChecked, boolean isOpen) {
    }

    private void setLoadingState(boolean isChecked) {
    }

    @Deprecated
    public String getLegacyText() {
        return null;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int htmlData, int imgWidth, RectF adLayout, RectF chapterLayout, int imgRatio, boolean isFullscreen) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int htmlData, int imgWidth, boolean isFullscreen, boolean isForH5) {
        return null;
    }

    @Override
    public void onNightChanged() {
    }

    @Override
    public void onPageEventChange(int event, int firstVisibleLine, int currentPageIndex, int totalPageCount, int fatalError) {
    }

    public static class ChapterGraphKeywordCallback implements JNIChapterGraphKeywordCallback {

        /**
         * A weak reference, so the native layer that holds this callback does not keep a closed
         * fragment alive. Once the fragment is collected, the call returns null.
         */
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterGraphKeywordCallback(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapterIndex) {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.loadChapterGraphKeyword(chapterIndex);
            }
            return null;
        }
    }

    public static class IdeaChangeListener implements IdeaManager.OnIdeaChangeListener {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public IdeaChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onIdeaChanged(boolean changed, ArrayList<Integer> chapters) {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            // The layout is reapplied only if the changed chapters include the chapter now being
            // shown. A null chapters list would throw here.
            if (ref != null && ref.get() != null && fragmentRef.get().layoutCore != null && chapters.contains(BookBrowserFragment.getCurrentChapterIndex(fragmentRef.get()))) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }
    }

    public class CallbackKeys {
        public static final String KEY_CALLBACK = "callback";
        public static final String KEY_LOCATION = "location";
        public static final String KEY_BEFORE_CLOSE = "before_close";
        public static final String KEY_DATA = "data";
    }

    // idea row holder，只用于idea dialog 直接显示文字
    public static class ExtraIdeaViewHolder extends IdeaViewHolder {
        public TextView extraText;

        public ExtraIdeaViewHolder() {
        }
    }

    public static class IdeaViewHolder {
        public ViewGroup container;
        public TextView nicknameView;
        public AnimateCircleImageView avatarView;
        public ImageView privateIcon;
        public ImageView likeIcon;
        public ImageView authorIcon;
        public ImageView vipIcon;
        public TextView likeCountView;
        public TextView levelView;
        public TextView remarkView;
        public View divider;
        public TextView countAnimView;
        public String topicKey;

        public IdeaViewHolder() {
        }
    }

    public class IdeaAdapter extends BaseAdapter {

        public class EmptyClickListener implements android.view.View.OnClickListener {

            @Override
            public void onClick(View v) {

            }

        }

        public EmptyClickListener clickListener = new EmptyClickListener();
        public ArrayList<HighlightItem> ideas;
        public boolean isDarkTheme;
        public boolean showDetails;

        public IdeaAdapter(ArrayList<HighlightItem> ideas, boolean isDark, boolean showDetail) {
            this.ideas = ideas;
            this.isDarkTheme = isDark;
            this.showDetails = showDetail;
        }

        public static void dispatchIdeaClick(IdeaAdapter adapter, HighlightItem idea, int position) {
            adapter.onIdeaClick(idea, position);
        }

        private void initHolder(IdeaViewHolder holder, View view) {
            holder.container = (ViewGroup) view.findViewById(com.vellelor.iReaderFree.R.id.layoutRoot);
            holder.nicknameView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_user);
            holder.avatarView = (AnimateCircleImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_avatar);
            holder.privateIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_permission);
            holder.likeCountView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_up);
            holder.likeIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_up);
            holder.vipIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_vip);
            holder.levelView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_level);
            holder.authorIcon = (ImageView) view.findViewById(com.vellelor.iReaderFree.R.id.iv_author);
            holder.remarkView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_content);
            holder.divider = view.findViewById(com.vellelor.iReaderFree.R.id.divide_line);
            holder.countAnimView = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.tv_count_anim);
            Bitmap bitmap = VolleyLoader.getInstance()
                    .get(BookBrowserFragment.this.getActivity(), com.vellelor.iReaderFree.R.drawable.idea_default_avatar);
            DrawableCover cover = new DrawableCover(BookBrowserFragment.this.getActivity(), null, bitmap, null, -1);
            holder.avatarView.setImageDrawable(cover);
            view.setTag(holder);
        }

        private void onIdeaClick(final HighlightItem idea, int position) {
            // Repeated taps within the quick-click window are ignored, and no analytics event is
            // sent for them.
            if (Util.inQuickClick()) {
                return;
            }
            if (idea.isPrivate()) {
                // Inside this branch isPrivate() is true, so wasPublic is always false here. The
                // checks below that use it are worked out with that fixed value.
                final boolean wasPublic = !idea.isPrivate();
                final boolean remarkEmpty = TextUtils.isEmpty(idea.getRemark());
                String summary = idea.getSummary();
                String remark = idea.getRemark();
                BookContent content = bookController;
                Bundle bundle = IdeaDialog.createBundle(summary, remark, true,
                        content != null && content.getBookItem() != null && bookController.getBookItem().mBookID > 0);
                BookBrowserFragment.setIdeaDialogArgs(BookBrowserFragment.this, bundle);
                BookBrowserFragment.setIdeaDialog(BookBrowserFragment.this,
                        new IdeaDialog(BookBrowserFragment.this.getActivity(), new IdeaDialog.OnIdeaEditListener() {
                    @Override
                    public void onIdeaEdited(String newRemark, String newSummary, boolean isPrivate) {
                        // An edit that keeps a non-empty remark unchanged and keeps the same
                        // privacy changes nothing and is dropped. An empty remark always goes
                        // through, even when it is unchanged.
                        if (!TextUtils.isEmpty(newRemark) && newRemark.equals(idea.getRemark()) && idea.isPrivate() == isPrivate) {
                            return;
                        }
                        ((LocalIdeaBean) idea).summary = newSummary;
                        ((LocalIdeaBean) idea).style = System.currentTimeMillis();
                        boolean empty = TextUtils.isEmpty(newRemark);
                        if (idea.isPercent()) {
                            ((PercentIdeaBean) idea).noteType = isPrivate ? 1 : 2;
                            ((PercentIdeaBean) idea).style = System.currentTimeMillis();
                            ((PercentIdeaBean) idea).remark = newRemark;
                            PercentIdeaDB.getInstance().insert((PercentIdeaBean) idea);
                        } else {
                            ((BookHighLight) idea).mIdea.noteType = isPrivate ? 1 : 2;
                            bookController.updateIdeaRemark((LocalIdeaBean) idea, newRemark);
                        }
                        if (idea instanceof BookHighLight) {
                            BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).refreshHighlight((BookHighLight) idea);
                        }
                        // Because wasPublic is false, choosing private again only refreshes the
                        // layout and returns. The list refresh and the save callback are then
                        // skipped.
                        if (!wasPublic && isPrivate) {
                            layoutCore.applyConfigChange();
                            return;
                        }
                        if (!isPrivate) {
                            // With wasPublic false, keepPublic is always true, so updateIdea is
                            // called with false on this path and the percent idea is updated with
                            // 1.
                            boolean keepPublic = (remarkEmpty && !empty) || !wasPublic;
                            BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).updateIdea((LocalIdeaBean) idea, !keepPublic, null);
                            if (idea instanceof PercentIdeaBean && !wasPublic) {
                                BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).updatePercentIdea((PercentIdeaBean) idea, 1);
                            }
                        } else {
                            BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).updateIdea((LocalIdeaBean) idea, true, null);
                            // Only a non-empty remark is published. An empty one is updated
                            // locally and not sent.
                            if (!empty) {
                                BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).publishIdea((LocalIdeaBean) idea, false);
                            }
                            if (idea instanceof PercentIdeaBean) {
                                BookBrowserFragment.getIdeaManager(BookBrowserFragment.this).updatePercentIdea((PercentIdeaBean) idea, 2);
                            }
                        }
                        BookBrowserFragment.refreshIdeaList(BookBrowserFragment.this);
                        BookBrowserFragment.onIdeaSaved(BookBrowserFragment.this, newRemark, newSummary, isPrivate);
                    }
                }, bundle));
                BookBrowserFragment.getIdeaDialog(BookBrowserFragment.this).show();
                // The dialog is shown first and window 900000002 is closed after it.
                BookBrowserFragment.this.mControl.dissmiss(900000002);
            } else {
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityOnline.class);
                if (idea.isOrthersIdea()) {
                    try {
                        String id = idea.getId();
                        // The format string gets id, cycle id, book id and the encoded unique key
                        // in that order. Keep these arguments in step with the placeholders in
                        // URL_IDEA_OTHER_DETAIL.
                        intent.putExtra("url",
                                URL.appendURLParam(String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + id, id,
                                idea.getCycleId(), String.valueOf(bookController.getBookItem().mBookID),
                                URLEncoder.encode(idea.getUnique(), "utf-8"))));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                } else {
                    try {
                        String bookId = String.valueOf(bookController.getBookItem().mBookID);
                        intent.putExtra("url",
                                URL.appendURLParam(String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookId, bookId,
                                URLEncoder.encode(idea.getUnique(), "utf-8"))));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                }
                // 4099 is the request code; the matching result handling has to use the same
                // value.
                BookBrowserFragment.this.startActivityForResult(intent, 4099);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                        com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
            }
            // Both events are sent for private and non-private ideas alike, once the dialog has
            // opened or the page has been launched.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("idear id", idea.getId());
            map.put("pca", "readingMenu");
            BEvent.event("contEntra_user", map);
            ArrayMap<String, String> clickMap = new ArrayMap<>();
            clickMap.put("page_type", "reading");
            clickMap.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
            clickMap.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            clickMap.put("cli_res_type", "note");
            clickMap.put("cli_res_name", "\u60f3\u6cd5");
            clickMap.put("block_type", "window");
            clickMap.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
            clickMap.put("cli_res_pos", String.valueOf(position));
            clickMap.put("cli_res_id", idea.getId());
            BEvent.clickEvent(clickMap, true, null);
        }

        private void bindIdeaDetails(final IdeaViewHolder holder, final HighlightItem idea) {
            String userIcon = idea.isOrthersIdea() ? idea.getUserIcon() : Account.getInstance().getUserIconUrl();
            String userFrame = idea.isOrthersIdea() ? idea.getUserAvatarUrl() : AvatarFrameManager.getInstance().getFrameInfo().frameUrl;
            // topicKey is recorded before the asynchronous load starts, so that the response check
            // has a key to compare against.
            holder.topicKey = PATH.getUsrHeadPicPath(userIcon);
            holder.avatarView.setImageResource(com.vellelor.iReaderFree.R.drawable.idea_default_avatar);
            holder.avatarView.setFrame(userFrame);
            // Another user's avatar is loaded whenever it has an icon URL; the current user's own
            // icon is loaded only while logged in. In every other case the default avatar set just
            // above stays.
            if (!StringUtil.isEmpty(userIcon) && (idea.isOrthersIdea() || Account.getInstance().isLoggedIn())) {
                VolleyLoader.getInstance().get(userIcon, holder.topicKey, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // Views are recycled, so the holder may already belong to another row by
                        // the time the image arrives. The bitmap is applied only if its cache key
                        // still matches the key stored for this row and the bitmap has not been
                        // recycled.
                        if (!BitmapUtil.isRecycled(response.mBitmap) && response.mCacheKey.equals(holder.topicKey)) {
                            holder.avatarView.setImageBitmap(response.mBitmap);
                        }
                    }
                });
            }
        }

        /*
         * 绑定点赞事件
         */
        private void updateLikeState(final ImageView likeIcon, final TextView likeCountView, final TextView anim, final HighlightItem idea, final int position) {
            likeIcon.setOnClickListener(new LikeClickListener(this, likeIcon, idea, likeCountView, anim, position));
        }

        public void setDarkTheme(boolean isDarkTheme) {
            this.isDarkTheme = isDarkTheme;
        }

        /**
         * Synchronized so that two batches arriving together cannot interleave their checks and
         * writes on the ideas list.
         */
        public synchronized void appendIdeas(ArrayList<HighlightItem> ideas, int inPageSize) {
            if (ideas != null) {
                if (this.ideas != null && this.ideas.size() != 0 && inPageSize != 1) {
                    // On later pages only the items that Util.getDifferent returns are appended,
                    // so a batch that repeats rows already shown does not add them twice. The
                    // incoming list is cloned before being passed, so the caller's list is not
                    // handed over.
                    this.ideas.addAll(Util.getDifferent(this.ideas, (ArrayList<HighlightItem>) ideas.clone()));
                } else if (ideas.size() > 0) {
                    // When the adapter is empty, or inPageSize is 1, a non-empty batch replaces
                    // the list with a shallow clone; an empty batch leaves the current list
                    // untouched. Cloning keeps later changes to the caller's list out of the
                    // adapter.
                    this.ideas = (ArrayList<HighlightItem>) ideas.clone();
                }
            } else {
                // A null batch clears the adapter entirely; an empty non-null batch does not.
                this.ideas = null;
            }
            notifyDataSetChanged();
        }

    }

}
