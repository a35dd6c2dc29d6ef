/*
 * Shows one floating prompt at a time over the tab host fragment and issues the HTTP requests that
 * feed those prompts. The community message tip is a LinearLayout added straight into the
 * fragment's root view. The welfare, guessed-book and continue-reading prompts are TipPopupWindows
 * anchored to a tab view. Each show method posts a TypeRunnable onto the root view and stores it
 * in showRunnable; when it runs it records the bubble in currentBubble, and an optional timer in
 * dismissRunnable later calls dismissBubble. Requests made with async set while the fragment is
 * covered or its tab hidden are cached by type in pendingBubbles and replayed through
 * showCachedBubble.
 */
package com.torbedor.iReader.ui.view;

import tracker.EventTracker;

import history.ReadHistoryJumper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.velrizo.sdk.ad.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BookInfoMode;
import com.torbedor.iReader.Platform.Collection.behavior.ContentMode;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener2;

import message.MessageTimeManager;

import popup.PopupStateManager;

import s3.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import reader.ReaderFlags;

import tip.TipPopupWindow;

public class MainTabBubbleManager {

    /**
     * Bubble kinds, stored in BubbleBean.type and used as pendingBubbles keys; showBubbleOfType
     * reacts only to TYPE_WELFARE and TYPE_COMMUNITY, and any other value falls through its switch
     * without showing anything.
     */
    public static final int TYPE_WELFARE = 1;
    public static final int TYPE_COMMUNITY = 2;
    public static final int TYPE_REC_BOOK = 3;
    public static final int TYPE_READ_HISTORY = 4;

    /**
     * Host fragment: its root view is the parent of the community tip and the queue every show and
     * dismiss runnable is posted to.
     */
    private final MainTabFragment fragment;
    /**
     * The bubble now on screen, or null. It is set inside the show runnables, cleared by
     * dismissBubble, and read by every show path to avoid stacking a second bubble of the same
     * type.
     */
    private BubbleBean currentBubble;

    /**
     * Created lazily and keyed by type, so caching a second bubble of the same type replaces the
     * first; showCachedBubble sets it back to null once it is empty.
     */
    private HashMap<Integer, BubbleBean> pendingBubbles;

    /**
     * The single queued show. Most show methods unqueue the previous one before posting their own,
     * and each runnable sets this back to null after a successful show, so a non-null value means
     * a show is still waiting.
     */
    private MainTabBubbleManager.TypeRunnable showRunnable;

    /**
     * The single auto-hide timer from postDismiss; show methods cancel it first so an older timer
     * cannot hide the bubble they are about to show.
     */
    private MainTabBubbleManager.TypeRunnable dismissRunnable;

    public MainTabBubbleManager(MainTabFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 创建或显示
     */
    private void showBubbleOfType(final int type, BubbleBean bubble) {
        // The cached entry of this type is dropped first because it is being shown now, so
        // showCachedBubble will not replay it; welfare is further gated by FreeControl.
        removeBubble(type);

        switch (type) {
            case TYPE_WELFARE:
                if (FreeControl.getInstance().isShowWelfare()) {
                    showWelfareBubble(bubble);
                }
                break;
            case TYPE_COMMUNITY:
                showCommunityBubble(bubble);
                break;
        }
    }

    /**
     * 显示互动消息气泡
     */
    private void showCommunityBubble(BubbleBean bubble) {
        // Every guard below returns silently, leaving nothing cached, so a rejected community tip
        // is simply lost until the next call.
        View root = getRootView();
        if (root == null) return;

        if (bubble.anchorView == null) return;

        if (!isFragmentVisible()) return;

        if (MainTabConfig.currentTabIndex == 4) return;

        // A timestamp of zero or below means no community message is recorded, so there is nothing
        // to announce.
        long msgTs = MessageTimeManager.getInstance().getMsgTimestamp("community");
        if (msgTs <= 0) return;

        long lastPendingTime = MessageTimeManager.getInstance().getLastShowTime("community");
        long lastMsgTs = MessageTimeManager.getInstance().getLastMsgTimestamp("community");
        long pendTime = MessageTimeManager.getInstance().getShowInterval();
        long now = System.currentTimeMillis();

        // Throttle between shows, e.g. interval 60000 ms and last show 30000 ms ago gives 30000 <
        // 60000, so the call returns.
        if (now - lastPendingTime < pendTime) {
            return;
        }

        // 互动消息有新动态 才显示
        if (msgTs <= lastMsgTs) return;

        // Captured before posting so the runnable records the message time that triggered this
        // show, not one that arrives later.
        long newMsgTs = msgTs; // 当前互动消息最新时间戳
        // When any bubble is already on screen this method always returns; for a visible bubble of
        // the same type it only refreshes text and position in place and marks the newest message
        // as seen, and a bubble of another type is never replaced.
        if (currentBubble != null) { // 已有气泡展示中
            if (currentBubble.type == bubble.type) {
                if (currentBubble.contentView != null && currentBubble.contentView.getVisibility() == View.VISIBLE) {
                    layoutTip(currentBubble.contentView, bubble.anchorView, bubble.tip);
                    // 更新气泡展示时间时间戳为当前最新时间戳
                    MessageTimeManager.getInstance().setLastMsgTimestamp(newMsgTs, "community");
                }
            }
            return;
        }

        // The tip view is built once per bean and reused; it stays null when the fragment has no
        // context, which ends the show.
        if (bubble.contentView == null) {
            bubble.contentView = createCommunityTip(bubble.tip);
        }
        if (bubble.contentView == null) return;

        // The cast assumes the fragment's root view is a ViewGroup, as every view-based path here
        // does.
        ViewGroup contentRoot = (ViewGroup) root;

        // 开始显示
        if (showRunnable != null) {
            // A queued show of another type wins and the community tip gives up; a queued
            // community show is replaced by this one.
            if (showRunnable.type != TYPE_COMMUNITY) {
                return;
            }
            contentRoot.removeCallbacks(showRunnable);
        }

        cancelPendingDismiss(contentRoot, bubble.type);

        // Placement is deferred to the view's queue, so the anchor's size and position are read
        // when the runnable runs, not at call time.
        showRunnable = new MainTabBubbleManager.TypeRunnable(bubble.type) {
            @Override
            public void run() {
                // Cover state is checked again because another fragment may have been pushed
                // between posting and running.
                if (isCoverOnTop()) return;

                final View toolBar = bubble.anchorView;
                if (toolBar == null) return;
                currentBubble = bubble;
                // 展示逻辑
                int h = Util.dipToPixel2(46);
                int w = tipWidth(bubble.tip);

                bubble.contentView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                // Centres the tip over the anchor, e.g. anchor 200px wide and tip 144px gives left
                // = 28.
                int left = (toolBar.getMeasuredWidth() - w) / 2;
                // Raises the tip by its height less 12dp so it overlaps the anchor top, e.g. at
                // density 2 top = -92 + 24 = -68, then pushes it down by the status bar height
                // when the fragment is not immersive.
                int top = -h + Util.dipToPixel2(12);
                if (!fragment.getIsImmersive()) {
                    top += Util.getStatusBarHeight();
                }

                bubble.contentView.setX(toolBar.getX() + left);
                bubble.contentView.setY(toolBar.getY() + top);
                tintChildren(bubble.contentView);
                bubble.contentView.setVisibility(View.VISIBLE);
                // A reused tip view may already be a child of the root, so it is only added when
                // absent.
                if (contentRoot.indexOfChild(bubble.contentView) <= -1) {
                    contentRoot.addView(bubble.contentView);
                }

                exposeMineTab();

                // 记录最后展示时间
                MessageTimeManager.getInstance().setLastShowTime(System.currentTimeMillis(), "community");
                MessageTimeManager.getInstance().setLastMsgTimestamp(newMsgTs, "community");

                // Auto-hide after 5000 ms through dismissBubble.
                postDismiss(contentRoot, bubble.type, 5000);
                showRunnable = null;
            }
        };
        contentRoot.post(showRunnable);
    }

    /**
     * 书城猜你喜欢推书气泡
     */
    private void showRecBookGuessBubble(BubbleBean bubble, RecBookGuessBean recBookGuessBean, String pageType) {
        // Shows the guessed-book popup; unlike showCommunityBubble it checks neither fragment
        // visibility nor the show throttle here.
        View root = getRootView();
        if (root == null) return;

        if (bubble.anchorView == null) return;

        ViewGroup contentRoot = (ViewGroup) root;

        // 开始显示
        if (showRunnable != null) {
            // Any queued show is unqueued, whatever its type, before this one takes over.
            contentRoot.removeCallbacks(showRunnable);
        }
        // With the fixed tip that showRecBookTip sets, the text test passes, so an existing
        // guessed-book popup on the same anchor is left as it is.
        if (currentBubble != null && currentBubble.type == bubble.type && currentBubble.tipView != null
                && currentBubble.anchorView == bubble.anchorView && !TextUtils.isEmpty(bubble.tip)) {
            // 同一气泡已在展示中
            return;
        }
        cancelPendingDismiss(contentRoot, bubble.type);

        showRunnable = new MainTabBubbleManager.TypeRunnable(bubble.type) {
            @Override
            public void run() {
                // Any of these guards ends the show quietly with showRunnable still pointing at
                // this runnable.
                if (isCoverOnTop()) return;
                if (fragment.getActivity() == null || fragment.getActivity().getWindow() == null) return;
                if (bubble == null || TextUtils.isEmpty(bubble.tip)) {//tip文案不存在
                    return;
                }
                if (GlobalFieldRely.isShowingGlobalDialog) {//系统弹层正在显示中
                    return;
                }
                try {
                    // The current bubble of any type is closed before this one becomes current,
                    // keeping a single bubble on screen.
                    dismissBubble();
                    currentBubble = bubble;

                    long currentTime = System.currentTimeMillis();
                    // Stores the show time in shared preferences under its own key.
                    SPHelper.getInstance().setLong("sp_key_show_pop_rec_book", currentTime);

                    MainTabRecBookView recBookView = new MainTabRecBookView(fragment.getActivity());
                    // Full-width, content-height popup that reacts to touches outside it.
                    TipPopupWindow recBookTipView = new TipPopupWindow(recBookView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    recBookTipView.setOutsideTouchable(true);
                    recBookView.setRecBookInfoBean(recBookGuessBean, pageType);
                    recBookView.closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissBubble();
                        }
                    });
                    // Adding to the bookshelf closes the popup first, then inserts each listed
                    // book that the DB does not yet have, with a random UUID as its file name;
                    // books already present are skipped and left out of the reported id list.
                    recBookView.addBookshelfView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissBubble();
                            try {
                                JSONArray bookId = new JSONArray();
                                // 遍历list转Book，加入书架
                                for (int i = 0; i < recBookGuessBean.list.size(); i++) {
                                    // Any exception in this loop or the event below is swallowed,
                                    // so later books, the toast and the click event may be
                                    // skipped.
                                    int bookid = recBookGuessBean.list.get(i).id;
                                    if (DBAdapter.getInstance().queryBookID(bookid) == null) {
                                        BookItem item = new BookItem();
                                        item.mName = recBookGuessBean.list.get(i).name;
                                        item.mBookID = bookid;
                                        item.mFile = UUID.randomUUID().toString();
                                        DBAdapter.getInstance().insertBook(item);
                                        PluginRely.addToBookShelf(bookid, true);
                                        bookId.add(bookid);
                                        EventTracker.trackAddBookshelf(String.valueOf(bookid), item.mName, "书城猜你喜欢推书添加");
                                    }
                                }
                                //提示用户加入成功
                                APP.showToast(com.vellelor.iReaderFree.R.string.add_bookshelf_succ);
                                // 继续阅读弹窗推书_点击加入书架
                                EventMapData jsonReadContinueRecBookJoin = new EventMapData();
                                jsonReadContinueRecBookJoin.page_type = pageType;
                                jsonReadContinueRecBookJoin.cli_res_type = "join_bookshelf";
                                jsonReadContinueRecBookJoin.cli_res_name = "继续阅读弹窗推书点击加入书架";
                                HashMap ext = new HashMap<>();
                                ext.put("bookid", bookId);
                                jsonReadContinueRecBookJoin.ext = ext;
                                // The station id and page name are set only for "freq" and
                                // "bookshelf"; other page types send the event without them.
                                if ("freq".equals(pageType)) {
                                    jsonReadContinueRecBookJoin.station_uid = "S162481238807558";
                                    jsonReadContinueRecBookJoin.page_name = "书城页";
                                } else if ("bookshelf".equals(pageType)) {
                                    jsonReadContinueRecBookJoin.station_uid = "S162481155335611";
                                    jsonReadContinueRecBookJoin.page_name = "书架";
                                }
                                jsonReadContinueRecBookJoin.block_name = "继续阅读弹窗推书";
                                Util.clickEvent(jsonReadContinueRecBookJoin);

                            } catch (Exception e) {
                            }
                        }
                    });
                    // An empty listener makes the panel consume taps on its background so they do
                    // nothing.
                    recBookView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 拦截点击，不做处理
                        }
                    });
                    try {
                        // The shared popup flag is raised before showing and lowered on dismiss,
                        // or at once if showing throws, so it does not stay set when the popup
                        // never appeared.
                        PopupStateManager.getInstance().setPopupShowing(true);
                        // Bottom gravity with a y offset of the anchor height plus 16dp.
                        recBookTipView.showAtLocation(bubble.anchorView, Gravity.BOTTOM, 0, bubble.anchorView.getHeight() + Util.dipToPixel2(16));
                        recBookTipView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                PopupStateManager.getInstance().setPopupShowing(false);
                            }
                        });
                    } catch (Throwable e) {
                        PopupStateManager.getInstance().setPopupShowing(false);
                        LOG.e(e);
                    }

                    ReaderFlags.needShowPop = false;
                    // Kept so dismissBubble can close the popup; no auto-dismiss timer is posted
                    // for this popup type.
                    bubble.tipView = recBookTipView;

                    showRunnable = null;

                    // 埋点
                    EventMapData jsonReadContinueRecBook = new EventMapData();
                    // Exposure event sent after each show.
                    jsonReadContinueRecBook.page_type = "bookstore";
                    jsonReadContinueRecBook.page_key = "read_on";
                    jsonReadContinueRecBook.cli_res_type = "expose";
                    Util.showEvent(jsonReadContinueRecBook);
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        };
        contentRoot.post(showRunnable);
    }

    /**
     * 计算tip文案的宽度，根据tip文案长度判断
     */
    private int tipWidth(String tip) {
        // Precondition: tip is non-null. Worked widths: "3" gives 54dp, "12" gives 64dp, and "99+"
        // or anything longer gives 72dp.
        int length = tip.length();
        if (length == 1) {
            return Util.dipToPixel2(54);
        } else if (length == 2) {
            return Util.dipToPixel2(64);
        }
        return Util.dipToPixel2(72);
    }

    /**
     * 根据tipContent内部构成重新布局，当前只处理文案的变化
     */
    private void layoutTip(View contentRoot, View anchor, String tip) {
        // Only width, x position and text change; y stays where the first show put it.
        if (!(contentRoot instanceof ViewGroup)) return;

        if (TextUtils.isEmpty(tip)) return;

        try {
            ViewGroup viewGroup = (ViewGroup) contentRoot;
            // 简化判断：这里依赖布局结构(即，ImageView + TextView横向排列)
            if (viewGroup.getChildCount() > 1) { // 只需要关注TextView效果
                View child = viewGroup.getChildAt(1);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    int w = tipWidth(tip);

                    if (viewGroup.getLayoutParams() != null) {
                        viewGroup.getLayoutParams().width = w;
                    }

                    // 相对锚点水平居中
                    int diff = (anchor.getMeasuredWidth() - w) / 2;
                    viewGroup.setX(anchor.getX() + diff);
                    textView.setText(tip);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 从缓存列表中移除该类型的气泡
     */
    private void removeBubble(int type) {
        // No-op when nothing has been cached yet.
        if (pendingBubbles != null) {
            pendingBubbles.remove(type);
        }
    }

    /**
     * Up to 50 bookshelf ids as one string from the DB, sent by requestPopBook so the server can
     * filter those books out.
     */
    private String getBookShelfIds2() {
        String ids = DBAdapter.getInstance().getBookShelfIds(50);
        return ids;
    }

    /**
     * Removes the single stored timer whatever its type.
     */
    private void cancelPendingDismiss(View view, int type) {
        if (dismissRunnable != null) {
            view.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
    }

    /**
     * Returns null when there is no fragment or context; callers treat that as "do not show".
     */
    private View createCommunityTip(String tip) {
        if (fragment == null) return null;
        Context context = fragment.getContext();
        if (context == null) return null;
        // 代码创建：图标 + 文案横向排列
        LinearLayout alert = new LinearLayout(context);
        alert.setBackgroundResource(com.vellelor.iReaderFree.R.drawable.community_msg_tip);
        alert.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);

        icon.setImageBitmap(VolleyLoader.getInstance().get(context, com.vellelor.iReaderFree.R.drawable.community_msg_icon));

        icon.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(14), (int) Util.dipToPixel4(14.4f)));

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setTextColor(context.getResources().getColor(R.color.white));
        text.setText(tip);
        text.setIncludeFontPadding(false);
        text.setPadding(Util.dipToPixel2(3), 0, 0, 0);

        // Icon first, text second: layoutTip and tintChildren depend on this order.
        alert.addView(icon);
        alert.addView(text);

        int hPadding = Util.dipToPixel2(15);
        int vTopPadding = Util.dipToPixel2(7);
        // Bottom padding is larger than top padding, which the 46dp height and offsets in the show
        // runnable are measured against.
        int vBottomPadding = Util.dipToPixel2(15);

        alert.setPadding(hPadding, vTopPadding, hPadding, vBottomPadding);
        // Tapping zeroes the unread count, opens MessageFragment on the cover stack when it
        // exists, and reports the click.
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageTimeManager.getInstance().setUnreadCount(0);
                if (fragment != null && fragment.getCoverFragmentManager() != null) {
                    fragment.getCoverFragmentManager().startFragment(new MessageFragment());
                }
                EventMapData jsonMainTabFragment = new EventMapData();
                jsonMainTabFragment.page_type = "tab_bar";
                jsonMainTabFragment.cli_res_type = "news";
                jsonMainTabFragment.cli_res_name = "互动消息";
                Util.clickEvent(jsonMainTabFragment);
            }
        });

        // Placeholder wrap-content params; the show runnable replaces them with the fixed width
        // and height.
        alert.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return alert;
    }

    /**
     * Tints only direct children white: images through a colour filter, text through its text
     * colour; the cast expects a ViewGroup.
     */
    private void tintChildren(View contentView) {
        int color = contentView.getResources().getColor(R.color.white);

        ViewGroup viewGroup = (ViewGroup) contentView;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setColorFilter(color);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Null before the fragment has a view or after it is destroyed; every show and dismiss path
     * stops on null.
     */
    private View getRootView() {
        return fragment == null ? null : fragment.getView();
    }

    /**
     * Visibility here is the tab host's isTabShowing state, not the view's visibility flag.
     */
    private boolean isFragmentVisible() {
        return fragment != null && fragment.isTabShowing();
    }

    private void exposeMineTab() {
        //Mine_Tab-上报
        EventMapData jsonMainTabFragment = new EventMapData();
        jsonMainTabFragment.page_type = "tab_bar";
        jsonMainTabFragment.cli_res_type = "expose";
        jsonMainTabFragment.blocks = new ArrayList<>();
        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.id = "";
        exposeBlock.name = "我的";
        exposeBlock.type = "float";
        // Position is the current tab index as a string, e.g. tab 3 gives "3".
        exposeBlock.pos = "" + MainTabConfig.currentTabIndex;
        jsonMainTabFragment.blocks.add(exposeBlock);
        Util.showEvent(jsonMainTabFragment);
    }

    /**
     * Returns true, meaning "cannot show", when the fragment is missing or finishing, when it has
     * no cover manager, or when another fragment sits on top of the stack.
     */
    private boolean isCoverOnTop() {
        if (fragment == null) return true;
        if (fragment.isFinishing()) return true;
        CoverFragmentManager manager = fragment.getCoverFragmentManager();
        if (manager == null) return true;
        return manager.getTopFragment() != fragment;
    }

    private void postDismiss(View root, int type, int delay) {
        // The timer hides whatever bubble is current when it fires, not just the type it was
        // created for.
        dismissRunnable = new TypeRunnable(type) {
            @Override
            public void run() {
                dismissBubble();
            }
        };
        // Each call replaces the stored reference; show methods cancel the earlier timer through
        // cancelPendingDismiss before posting.
        root.postDelayed(dismissRunnable, delay);
    }

    /**
     * 缓存待显示的气泡，同类型替换
     */
    private void cacheBubble(BubbleBean bubble) {
        // Capacity 2 fits the types that go through showTip.
        if (pendingBubbles == null) {
            pendingBubbles = new HashMap<>(2);
        }
        pendingBubbles.put(bubble.type, bubble);
    }

    /**
     * Only removes the queued runnable; the showRunnable field keeps its reference.
     */
    public void cancelPendingShow() {
        View root = getRootView();
        if (root == null) return;

        if (showRunnable != null) {
            root.removeCallbacks(showRunnable);
        }
    }

    /**
     * Events reach the caller through the listener; failures in postBytes are dropped, and any
     * other Throwable is logged.
     */
    public void postHttpBody(String url, byte[] requestByte, final HttpEventListener2 listener) {
        try {
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(listener);
            try {
                channel.postBytes(url, requestByte);
            } catch (Exception e) {
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * 显示气泡tip，tip可能存在需要先加载资源的场合，因此提供async方法
     *
     * @param async      是否异步
     * @param anchorView 气泡锚按钮
     * @param type       气泡类型
     * @param tip        红点文案
     */
    public void showTip(boolean async, View anchorView, int type, String tip) {
        // A null anchor ends the call before anything is cached or shown.
        if (anchorView == null) return;

        BubbleBean bubble = new BubbleBean();
        bubble.anchorView = anchorView;
        bubble.type = type;
        bubble.tip = tip;

        // Only async requests are cached when blocked; a synchronous request goes straight on, and
        // the community path then checks visibility itself.
        if (async && (isCoverOnTop() || !isFragmentVisible())) { // 发现触发异步请求时，又被外层Fragment阻挡，则暂时缓存，待下次显示时机看是否使用
            cacheBubble(bubble);
            return;
        }

        showBubbleOfType(type, bubble);
    }

    /**
     * 请求检查是否有相应的章节更新
     *
     * @param text     post的文本
     * @param listener 请求回调
     */
    public void fetchChapterUpdate(String text, final HttpEventListener2 listener) {
        // Empty text sends nothing, and the listener is never called.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // The text is posted as UTF-8 bytes to the chapter-update URL with the common query
            // parameters appended.
            final String updateChapterUrl = URL.appendURLParam(URL.URL_CHAPTER_UPDATE);
            postHttpBody(updateChapterUrl, text.getBytes("UTF-8"), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示福利气泡
     */
    public void showWelfareBubble(BubbleBean bubble) {
        View root = getRootView();
        if (root == null) return;
        if (bubble.anchorView == null) return;

        // 开始显示
        ViewGroup contentRoot = (ViewGroup) root;

        // A queued show is unqueued even when the in-place update below then returns.
        if (showRunnable != null) {
            contentRoot.removeCallbacks(showRunnable);
        }
        // Same type, same anchor, existing popup and non-empty tip: the text is updated in place
        // and the new bean takes over the popup; nothing is reposted and the earlier dismiss timer
        // keeps running.
        if (currentBubble != null && currentBubble.type == bubble.type && currentBubble.tipView != null
                && currentBubble.anchorView == bubble.anchorView && !TextUtils.isEmpty(bubble.tip)) {
            // 如果携带了新的文案 则更新
            currentBubble.tipView.setTip(bubble.tip);
            bubble.tipView = currentBubble.tipView;
            currentBubble = bubble;
            return;
        }
        cancelPendingDismiss(contentRoot, bubble.type);

        showRunnable = new MainTabBubbleManager.TypeRunnable(bubble.type) {
            @Override
            public void run() {
                // These guards return before anything is shown, leaving showRunnable set.
                if (isCoverOnTop()) return;
                if (fragment.getActivity() == null || fragment.getActivity().getWindow() == null) return;
                if (bubble == null || TextUtils.isEmpty(bubble.tip)) {
                    return;
                }
                try {
                    dismissBubble();
                    currentBubble = bubble;

                    MainTabBubbleView mainTabBubbleView = new MainTabBubbleView(fragment.getActivity());
                    TipPopupWindow mainTabBubbleTipView = new TipPopupWindow(mainTabBubbleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Ignores outside touches and uses a fully transparent background.
                    mainTabBubbleTipView.setOutsideTouchable(false);
                    mainTabBubbleView.tipText.setText(bubble.tip);
                    mainTabBubbleTipView.setBackgroundDrawable(new ColorDrawable(0));
                    mainTabBubbleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (fragment != null) {
                                fragment.switchTab(2);
                            }
                        }
                    });
                    // Shifts the popup left by half the display width and up by twice the bottom
                    // bar height dimension, e.g. display 1080px gives x offset -540.
                    mainTabBubbleTipView.showAsDropDown(bubble.anchorView, -DeviceInfor.DisplayWidth() / 2, -(int) mainTabBubbleView.getResources().getDimension(com.vellelor.iReaderFree.R.dimen.bottom_navigation_bar_height) * 2);
                    bubble.tipView = mainTabBubbleTipView;

                    // Auto-hide after 8000 ms; exceptions in this block are swallowed without
                    // logging.
                    postDismiss(contentRoot, bubble.type, 8000);

                    showRunnable = null;
                } catch (Throwable e) {
                }
            }
        };
        contentRoot.post(showRunnable);
    }

    /**
     * Convenience for visibility callbacks: replays cached bubbles only when becoming visible.
     */
    public void showCachedIfVisible(boolean visible) {
        if (visible) {
            showCachedBubble();
        }
    }

    /**
     * Only the community entry is replayed; cached entries of other types stay in the map.
     */
    public void showCachedBubble() {
        if (pendingBubbles == null) return;

        View root = getRootView();
        if (root == null) return;

        BubbleBean bubble;

        // showBubbleOfType removes the entry before showing, so a map holding only {2: bubble} is
        // empty afterwards, while {1: w, 2: c} is left as {1: w}.
        bubble = pendingBubbles.get(TYPE_COMMUNITY);
        if (bubble != null) {
            showBubbleOfType(TYPE_COMMUNITY, bubble);
        }

        // Drops the map once empty so the null check at the top short-circuits later calls.
        if (pendingBubbles.isEmpty()) {
            pendingBubbles = null;
        }
    }

    /**
     * Returns early with currentBubble unchanged when the root view is gone; otherwise
     * currentBubble ends up null.
     */
    public void dismissBubble() {
        View root = getRootView();
        if (root == null) return;
        if (currentBubble == null) return;
        ViewGroup contentRoot = (ViewGroup) root;
        // View-based tips are hidden and detached from the root; a tip already GONE with no popup
        // is just forgotten.
        if (currentBubble.contentView != null && currentBubble.contentView.getVisibility() != View.GONE) {
            currentBubble.contentView.setVisibility(View.GONE);
            if (contentRoot.indexOfChild(currentBubble.contentView) >= 0) {
                contentRoot.removeView(currentBubble.contentView);
            }
        } else if (currentBubble.tipView != null) {
            // Popup-based bubbles are closed through the popup window itself.
            currentBubble.tipView.dismiss();
        }
        currentBubble = null;
    }

    /**
     * 根据type消除当前展示的气泡
     *
     * @param type bubbleType
     */
    public void dismissBubbleOfType(int type) {
        // Leaves a bubble of another type on screen.
        if (currentBubble == null) return;
        if (currentBubble.type != type) return;

        dismissBubble();
    }

    /**
     * Requests the recommended-book data for a page type and reports through callback, which may
     * be null.
     */
    public void requestPopBook(String bookId, int days, String pageType, RecBookListener callback) {
        HttpChannel channel = new HttpChannel();

        RequestSigner.sign(new HashMap<>());
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object instance) {
                // Event type 0 is handled as failure and 5 as a response body; other event types
                // are ignored.
                if (type == 0) { // 请求失败
                    if (callback != null) {
                        callback.onFailed();
                    }
                } else if (type == 5) { // 返回数据
                    String result = (String) instance;
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A missing code reads as -1, so only an explicit 0 counts as success.
                        int code = obj.optInt("code", -1);
                        obj.optString("msg", "");
                        if (code == 0) {
                            // A missing body gives null, and parseObject then throws; the catch
                            // below turns that into onFailed.
                            JSONObject jsonBody = obj.optJSONObject("body");
                            RecBookInfoBean recBookInfoBean = new RecBookInfoBean();
                            recBookInfoBean.parseObject(jsonBody);
                            if (callback != null) {
                                callback.onSuccess(recBookInfoBean);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
            }
        });

        String url = URL.URL_POP_BOOK;
        try {
            // Always sends the user name and page type.
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("usr", Account.getInstance().getUserName());
            dataMap.put("type", pageType);
            RequestSigner.sign(dataMap);
            // With a book id, also sends it, up to 50 bookshelf ids to filter, and days as a
            // decimal string, e.g. 7 gives "7".
            if (!TextUtils.isEmpty(bookId)) {
                dataMap.put("bookId", bookId);
                //返回 需要过滤的书架bookId，最多50个
                String bookShelfIds = getBookShelfIds2();
                dataMap.put("bookshelfIds", bookShelfIds);
                dataMap.put("days", days + "");
            }
            url = URL.appendURLParam(url);
            channel.postParams(url, dataMap);
        } catch (Exception e) {
            // Failures while building or sending the request are reported through onFailed instead
            // of the listener.
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * 推书接口返回数据
     */
    public class RecBookInfoBean {
        /**
         * Each part stays null when its key is absent, so callers must null-check both.
         */
        public RecBookBookshelfBean mRecBookBookshelfBean;
        public RecBookGuessBean mRecBookGuessBean;

        public void parseObject(JSONObject jsonObject) {
            JSONObject bookshelfObj = jsonObject.optJSONObject("bookshelf");
            if (bookshelfObj != null) {
                mRecBookBookshelfBean = new RecBookBookshelfBean();
                mRecBookBookshelfBean.parseObject(bookshelfObj);
            }
            JSONObject guessObj = jsonObject.optJSONObject("guess");
            if (guessObj != null) {
                mRecBookGuessBean = new RecBookGuessBean();
                mRecBookGuessBean.parseObject(guessObj);
            }
        }
    }

    /**
     * Parsed by hand with org.json; the JSONField names match the keys read below.
     */
    public class RecBookBookshelfBean {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "book")
        public RecBookBean recBookBean;

        public void parseObject(JSONObject jsonObject) {
            // Title becomes "" when absent; the book stays null when there is no "book" object.
            JSONObject bookObj = jsonObject.optJSONObject("book");
            title = jsonObject.optString("title");
            if (bookObj != null) {
                recBookBean = new RecBookBean();
                recBookBean.parseObject(bookObj);
            }
        }
    }

    /**
     * After parseObject the list is non-null, and empty when "list" is missing.
     */
    public class RecBookGuessBean {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "list")
        public List<RecBookBean> list;

        public void parseObject(JSONObject jsonObject) {
            list = new ArrayList<>();
            org.json.JSONArray jsonArray = jsonObject.optJSONArray("list");
            title = jsonObject.optString("title");
            int length = 0;
            if (jsonArray != null) {
                length = jsonArray.length();
            }
            // Each array element becomes one RecBookBean in order, e.g. three elements give a list
            // of three.
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                RecBookBean bookBean = new RecBookBean();
                bookBean.parseObject(obj);
                list.add(bookBean);
            }
        }
    }


    /**
     * id, author, name, pic and url are required: the first missing one throws JSONException,
     * which is printed, leaving it and every later field at its default.
     */
    public class RecBookBean {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "author")
        public String author;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "score")
        public String score;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "tagList")
        public ArrayList<String> tagList;

        public void parseObject(JSONObject jsonObject) {
            try {
                // Example: an object without "name" keeps id and author but leaves name, pic, url,
                // score, desc and tagList unset.
                id = jsonObject.getInt("id");
                author = jsonObject.getString("author");
                name = jsonObject.getString("name");
                pic = jsonObject.getString("pic");
                url = jsonObject.getString("url");
                score = jsonObject.optString("score");
                desc = jsonObject.optString("desc");
                org.json.JSONArray array = jsonObject.optJSONArray("tagList");
                // tagList stays null when the array is absent or empty, not an empty list.
                if (array != null && array.length() > 0) {
                    tagList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        tagList.add((String) array.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Invoked from the HTTP event listener in requestPopBook, and onFailed also directly when
     * building or sending the request fails.
     */
    public interface RecBookListener {
        void onSuccess(RecBookInfoBean bean);

        void onFailed();
    }

    /**
     * Carries the bubble type with a posted show or dismiss task so showCommunityBubble can tell
     * what kind of show is queued; the base run does nothing.
     */
    public class TypeRunnable implements Runnable {
        public int type;

        public TypeRunnable(int t) {
            type = t;
        }

        @Override
        public void run() {
        }
    }

    /**
     * The private constructor means beans are only created inside this class.
     */
    public class BubbleBean {
        public int type;
        public String tip; //气泡文案
        public View anchorView; // 气泡锚定的view
        /**
         * contentView is used by the community tip and tipView by popup bubbles; dismissBubble
         * checks contentView first.
         */
        public View contentView;
        public TipPopupWindow tipView;

        private BubbleBean() {
        }
    }

    /**
     * 猜你喜欢推书气泡
     */
    public void showRecBookTip(View anchorView, int type, RecBookGuessBean recBookGuessBean, String pageType) {
        // Unlike showTip, a request made while the fragment is covered or its tab hidden is
        // dropped, not cached.
        if (anchorView == null) return;

        BubbleBean bubble = new BubbleBean();
        bubble.anchorView = anchorView;
        bubble.type = type;
        // Fixed placeholder so the non-empty tip guards in the show runnable pass.
        bubble.tip = "tip";

        if (!isCoverOnTop() && isFragmentVisible()) {
            removeBubble(type);
            showRecBookGuessBubble(bubble, recBookGuessBean, pageType);
        }
    }

    /**
     * 继续阅读气泡
     */
    public void showReadHistoryBubble(View anchorView, int type, ReadHistoryInfo mReadHistoryInfo, String pageType) {

        if (anchorView == null) return;

        BubbleBean bubble = new BubbleBean();
        bubble.anchorView = anchorView;
        bubble.type = type;
        // Placeholder text for the same non-empty tip checks.
        bubble.tip = "tip";

        // A blocked request is dropped rather than cached, and any cached entry of this type is
        // cleared before showing.
        if (!isCoverOnTop() && isFragmentVisible()) {
            removeBubble(type);
            showReadHistoryPopup(bubble, mReadHistoryInfo, pageType);
        }
    }

    /**
     * Shows the continue-reading popup for a history entry, using the same queue-and-replace flow
     * as showWelfareBubble plus the global-dialog guard. It dismisses itself after 10 seconds, and
     * its close and tap handlers report analytics events.
     */
    public void showReadHistoryPopup(BubbleBean bubble,ReadHistoryInfo readHistoryInfo,String pageType) {
        View root = getRootView();
        if (root == null) return;

        if (bubble.anchorView == null) return;

        // 开始显示
        ViewGroup contentRoot = (ViewGroup) root;

        if (showRunnable != null) {
            contentRoot.removeCallbacks(showRunnable);
        }
        // Same in-place update rule as the welfare bubble: a matching popup takes the new bean and
        // the dismiss timer is left alone.
        if (currentBubble != null && currentBubble.type == bubble.type && currentBubble.tipView != null
                && currentBubble.anchorView == bubble.anchorView && !TextUtils.isEmpty(bubble.tip)) {
            // 如果携带了新的文案 则更新
            currentBubble.tipView.setTip(bubble.tip);
            bubble.tipView = currentBubble.tipView;
            currentBubble = bubble;
            return;
        }
        cancelPendingDismiss(contentRoot, bubble.type);
        showRunnable = new TypeRunnable(bubble.type) {
            @Override
            public void run() {
                if (isCoverOnTop()) return;
                if (fragment.getActivity() == null || fragment.getActivity().getWindow() == null) return;
                if (bubble == null || TextUtils.isEmpty(bubble.tip)) {
                    return;
                }
                // Skips the show while a global dialog is up; nothing is retried.
                if (GlobalFieldRely.isShowingGlobalDialog) {
                    return;
                }
                try {
                    // Closes the current bubble before this one becomes current, keeping a single
                    // bubble on screen.
                    dismissBubble();
                    currentBubble = bubble;
                    MainTabReadHistoryView mainTabBubbleView = new MainTabReadHistoryView(fragment.getActivity());
                    mainTabBubbleView.setReadHistoryInfo(readHistoryInfo);
                    TipPopupWindow mainTabBubbleTipView = new TipPopupWindow(mainTabBubbleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mainTabBubbleTipView.setOutsideTouchable(false);
                    // The close button hides the popup, then reports a close click and a window
                    // click with the book id; readHistoryInfo must be non-null here.
                    mainTabBubbleView.closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissBubble();
                            //Close-埋点
                            EventMapData jsonContinueReadClose = new EventMapData();
                            jsonContinueReadClose.page_type = pageType;
                            jsonContinueReadClose.cli_res_type = "close";
                            jsonContinueReadClose.cli_res_name = "继续阅读底部浮窗";
                            HashMap ext = new HashMap<>();
                            ext.put("name", "关闭");
                            jsonContinueReadClose.ext = ext;
                            Util.clickEvent(jsonContinueReadClose);
                            EventTracker.trackWindowEvent(
                                "click_window",
                                "继续阅读弹窗",
                                buildBookInfoJson(readHistoryInfo),
                                buildContentJson("关闭", "button", String.valueOf(readHistoryInfo.mBookId))
                            );
                        }
                    });
                    // Tapping the panel starts reading but does not dismiss the popup; the
                    // auto-hide timer or a later dismiss closes it.
                    mainTabBubbleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            continueReading(readHistoryInfo);
                            //Proceed-埋点
                            EventMapData jsonContinueReadProceed = new EventMapData();
                            jsonContinueReadProceed.page_type = pageType;
                            jsonContinueReadProceed.cli_res_type = "proceed";
                            jsonContinueReadProceed.cli_res_name = "继续阅读底部浮窗";
                            HashMap ext = new HashMap<>();
                            ext.put("name", "继续阅读");
                            jsonContinueReadProceed.ext = ext;
                            Util.clickEvent(jsonContinueReadProceed);
                            EventTracker.trackWindowEvent(
                                "click_window",
                                "继续阅读弹窗",
                                buildBookInfoJson(readHistoryInfo),
                                buildContentJson("继续阅读", "button", String.valueOf(readHistoryInfo.mBookId))
                            );
                        }
                    });
                    // Shifts left by half the display width and up by 172dp from the anchor.
                    mainTabBubbleTipView.showAsDropDown(bubble.anchorView, -DeviceInfor.DisplayWidth() / 2,
                                                        -Util.dipToPixel(mainTabBubbleView.getResources(), 172));

                    // Clears the reader's pending-popup flag after a continue-reading show.
                    ReaderFlags.needShowPop = false;
                    bubble.tipView = mainTabBubbleTipView;

                    // Auto-hide after 10000 ms.
                    postDismiss(contentRoot, bubble.type, 10000);
                    showRunnable = null;

                    //Read_On_Expose-上报
                    EventMapData jsonContinueReadExpose = new EventMapData();
                    jsonContinueReadExpose.page_type = "bookstore";
                    jsonContinueReadExpose.page_key = "read_on";
                    jsonContinueReadExpose.cli_res_type = "expose";
                    Util.showEvent(jsonContinueReadExpose);
                    EventTracker.trackWindowEvent(
                        "pop_window",
                        "继续阅读弹窗",
                        buildBookInfoJson(readHistoryInfo),
                        buildContentJson("继续阅读弹窗", "button", String.valueOf(readHistoryInfo.mBookId))
                    );

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        contentRoot.post(showRunnable);
    }

    /**
     * Opens the book at its saved reading position; failures are logged and not shown to the user.
     */
    private void continueReading(ReadHistoryInfo readHistoryInfo) {
        try {
            // A net type of -1 shows the network error toast and skips the jump.
            if (Device.getNetType() == -1) {
                APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
                return;
            }
            ReadHistoryJumper.jump(readHistoryInfo.mBookId, readHistoryInfo.getReadPosition(), readHistoryInfo.mResType);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Returns null for null input, otherwise a JSON array string with a single book-info object
     * holding only the book id.
     */
    public String buildBookInfoJson(ReadHistoryInfo readHistoryInfo) {
        if (readHistoryInfo == null) {
            return null;
        }
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        String id = String.valueOf(readHistoryInfo.mBookId);
        jsonArray.put(new BookInfoMode.BookInfoModeBuilder()
                .setBookId(id)
                .build().toJson());
        return jsonArray.toString();
    }


    /**
     * Wraps one content entry in a JSON array string, e.g. ("关闭", "button", "123") gives an array
     * holding one object with that name, type and id.
     */
    public String buildContentJson(String name,String type,String id) {
        org.json.JSONArray jsonArray = new org.json.JSONArray();
        jsonArray.put(new ContentMode.ContentModeBuilder()
                .setType(type)
                .setName(name)
                .setId(id)
                .build().toJson());
        return jsonArray.toString();
    }

}
