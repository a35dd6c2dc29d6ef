/*
 * Builds a sliding-up panel that wraps a supplied content view, shows a header and a list of
 * ranked books above it, and reports panel and book interactions as JSON tracking events. The
 * constructor builds the whole view tree through initView, and bindRankList then creates the
 * adapter and wires the item, retry, preference and load-more callbacks, while updateData appends
 * later pages. The state-change callback asks the presenter for the first page on the first
 * expansion after a collapse. The slide callback fades the header and swaps its label. The
 * bookIndex counter is shared by every buildBookStat call and is reset to zero only on that
 * expansion and in refreshRecommend.
 */
package app.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.rec.bean.BookShelfRankBean;
import com.torbedor.iReader.bookshelf.ui.SlidingUpPanelLayout;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundLinearLayout;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;

import e8.BookOpener;

import app.analytics.SensorsTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fee.BookShelfRecPresenter;

public class RecommendPanel {
    // Position value that makes buildBookStat number books with its running counter
    public static final int FLAG_COUNTER = -100;

    public SlidingUpPanelLayout panelLayout;
    public Context context;
    public ViewGroup contentView;
    public TextView tipView, expandView;
    public ImageView detailIcon;
    public BookShelfRecPresenter presenter;
    public SuperRecyclerView recyclerView;
    public BookRankAdapter adapter;
    /**
     * Converted to pixels once when the object is created, and initView reads it during
     * construction, so changing it afterwards does not move views that are already built;
     * topMargin behaves the same way.
     */
    public int sideMargin = Util.dipToPixel2(16);
    public int topMargin = Util.dipToPixel2(16);
    /**
     * Starts true so the first expansion loads data; the state callback clears it on EXPANDED and
     * sets it again on COLLAPSED, so only the first expansion after each collapse triggers a
     * reload.
     */
    public boolean autoExpandEnabled = true;
    /**
     * Running counter that every buildBookStat call increments, including calls with an explicit
     * position or a null book; it only supplies book_number when FLAG_COUNTER is passed.
     */
    public int bookIndex = 0;

    /**
     * The views are built right away, so a null ctx or container makes initView return early and
     * leaves every view field null.
     */
    public RecommendPanel(ViewGroup container, Context ctx, BookShelfRecPresenter pres) {
        context = ctx;
        contentView = container;
        presenter = pres;
        initView();
    }

    /**
     * The codes come from the call sites: 0 from openPreference, -1 when the slide reaches 1, -2
     * when it reaches 0, and -3 from the retry callback. Any other code leaves the "content" key
     * unset. On a JSONException the partly filled object is still sent to the tracker.
     */
    private void buildPanelAction(int action) {
        JSONObject trackData = new JSONObject();
        try {
            trackData.put("block", "浮窗");
            trackData.put("position", "猜你喜欢");
            trackData.put("bookInfo", "none");

            JSONArray contents = new JSONArray();
            JSONObject item = new JSONObject();

            if (action == 0) {
                item.put("content", "设置偏好");
            } else if (action == -1) {
                item.put("content", "展开浮层");
            } else if (action == -2) {
                item.put("content", "关闭浮层");
            } else if (action == -3) {
                item.put("content", "无网到有网，点击加载数据");
            }

            item.put("content_number", "none");
            item.put("content_id", "none");
            item.put("content_type", "资讯");
            contents.put(item);
            trackData.put("contents", contents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsTracker.trackClickBookshelfContent(trackData);
    }

    /**
     * The position is the adapter's zero-based index, and both book_number and content_number
     * report it plus one; tapping the third row (pos 2) reports "3". Calling buildBookStat here
     * still advances bookIndex even though the explicit position is used.
     */
    private void reportBookItem(int position, BookShelfRankBean book) {
        JSONObject trackData = new JSONObject();
        try {
            trackData.put("block", "浮窗");
            trackData.put("position", "猜你喜欢");
            if (book != null) {
                JSONObject bookInfo = buildBookStat(book, position + 1);
                if (bookInfo != null) {
                    trackData.put("bookInfo", bookInfo.toString());
                }
            }

            JSONArray contents = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("content", TextUtils.isEmpty(book.getName()) ? "none" : book.getName());
            item.put("content_number", String.valueOf(position + 1));
            item.put("content_id", String.valueOf(book.getId()));
            item.put("content_type", "书");
            contents.put(item);
            trackData.put("contents", contents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsTracker.trackClickBookshelfContent(trackData);
    }

    /**
     * bookIndex is incremented before the null check, so a null book still consumes a number while
     * returning null. A non-empty completeState of "Y" selects one state label and any other
     * non-empty value selects the other. An empty value leaves "state" out entirely.
     */
    private JSONObject buildBookStat(BookShelfRankBean book, int position) {
        bookIndex++;
        JSONObject stat = null;
        if (book != null) {
            try {
                stat = new JSONObject();
                stat.put("book_name", TextUtils.isEmpty(book.getName()) ? "none" : book.getName());
                stat.put("book_id", String.valueOf(book.getId()));
                stat.put("grade", "none");
                stat.put("tag", TextUtils.isEmpty(book.getCategory()) ? "none" : book.getCategory());
                if (!TextUtils.isEmpty(book.getCompleteState())) {
                    if ("Y".equals(book.getCompleteState())) {
                        stat.put("state", "已完结");
                    } else {
                        stat.put("state", "连载中");
                    }
                }
                // With FLAG_COUNTER, numbering follows the shared counter. After a reset to 0,
                // reporting three books gives book_number "1", "2" and "3".
                if (position == FLAG_COUNTER) {
                    stat.put("book_number", String.valueOf(bookIndex));
                } else {
                    stat.put("book_number", String.valueOf(position));
                }
                stat.put("writer", "none");
                stat.put("popularity", String.valueOf(book.getPopularity()));
                stat.put("reviews", "none");
                stat.put("is_hear", "none");
                stat.put("recommend", "none");
                stat.put("discount", "none");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stat;
    }

    /**
     * Sent through trackGetBookshelfContent rather than the click method used by the other events.
     * The book stats are serialised into one string, so a null or empty list gives "[]". Here
     * "contents" is also stored as a string, whereas the click events store it as a JSONArray.
     */
    private void reportRankList(ArrayList<BookShelfRankBean> ranks) {
        JSONObject trackData = new JSONObject();
        try {
            trackData.put("block", "浮窗");
            trackData.put("position", "猜你喜欢");

            JSONArray bookInfos = new JSONArray();
            if (ranks != null && ranks.size() > 0) {
                for (int i = 0; i < ranks.size(); i++) {
                    JSONObject info = buildBookStat(ranks.get(i), FLAG_COUNTER);
                    bookInfos.put(info);
                }
            }
            trackData.put("bookInfo", bookInfos.toString());

            JSONArray contents = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("content", "猜你喜欢");
            item.put("content_id", "none");
            item.put("content_number", "none");
            item.put("content_type", "资讯");
            contents.put(item);
            trackData.put("contents", contents.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsTracker.trackGetBookshelfContent(trackData);
    }

    /**
     * Builds the view tree, so it must run before any method that uses panelLayout, recyclerView
     * or the header views. The literal -1 and -2 in the layout params are MATCH_PARENT and
     * WRAP_CONTENT.
     */
    private void initView() {
        if (context == null || contentView == null) return;
        panelLayout = new SlidingUpPanelLayout(context);

        RoundLinearLayout panelContainer = new RoundLinearLayout(context);
        panelContainer.setPaintColor(0);
        panelContainer.setRadius(Util.dipToPixel2(15), Util.dipToPixel2(15), 0, 0);
        panelContainer.setOrientation(LinearLayout.VERTICAL);
        panelContainer.setBackgroundColor(Color.WHITE);

        // The panel takes 80% of the display height; a display 2000 px high gives a panel of 1600
        // px.
        int panelHeight = (int) (DeviceInfor.DisplayHeight(context) * 0.8);
        ViewGroup.LayoutParams panelParams = new ViewGroup.LayoutParams(-1, panelHeight);
        panelContainer.setLayoutParams(panelParams);
        // The id must be set here because setDragView further down refers to the container only
        // through this id.
        panelContainer.setId(R.id.read_recommend_panel);

        RelativeLayout headerLayout = new RelativeLayout(context);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, Util.dipToPixel2(41)));
        View handle = new View(context);
        RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(33), Util.dipToPixel2(4));
        handleParams.topMargin = Util.dipToPixel2(6);
        // Draws the small rounded bar at the top of the header, using a 3 dp corner radius and a
        // translucent dark fill.
        handle.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(3), Color.parseColor("#26222222")));
        handleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        handle.setLayoutParams(handleParams);

        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-2, -2);
        contentParams.topMargin = topMargin;
        contentParams.rightMargin = sideMargin;
        contentParams.leftMargin = sideMargin;
        contentLayout.setLayoutParams(contentParams);

        detailIcon = new ImageView(context);
        detailIcon.setImageResource(R.drawable.read_recommend_panel_detail);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(-2, -2);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The id is needed because tipParams positions the tip text with RIGHT_OF this icon's id.
        detailIcon.setId(R.id.read_recommend_detail_tv);
        detailIcon.setLayoutParams(iconParams);

        tipView = new TextView(context);
        tipView.setText("一定有本你中意的书");
        tipView.setTextColor(Color.parseColor("#222222"));
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(-2, -2);
        tipParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tipParams.addRule(RelativeLayout.RIGHT_OF, detailIcon.getId());
        tipParams.leftMargin = Util.dipToPixel2(6);
        tipView.setLayoutParams(tipParams);

        expandView = new TextView(context);
        expandView.setText("展开");
        expandView.setTextColor(Color.parseColor("#A6222222"));
        expandView.setAlpha(0.65f);
        RelativeLayout.LayoutParams expandParams = new RelativeLayout.LayoutParams(-2, -2);
        expandParams.addRule(RelativeLayout.CENTER_VERTICAL);
        expandParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expandView.setLayoutParams(expandParams);

        contentLayout.addView(detailIcon);
        contentLayout.addView(tipView);
        contentLayout.addView(expandView);
        headerLayout.addView(handle);
        headerLayout.addView(contentLayout);
        panelContainer.addView(headerLayout);

        recyclerView = new SuperRecyclerView(context);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(-1, -2);
        recyclerParams.leftMargin = Util.dipToPixel2(16);
        recyclerParams.rightMargin = Util.dipToPixel2(16);
        recyclerParams.topMargin = Util.dipToPixel2(6);
        recyclerView.setLayoutParams(recyclerParams);

        // contentView goes to the same setDragView2 setter that bindToolbar later uses for the
        // toolbar. contentView is added as a child before panelContainer, so the wrapped content
        // comes first in the layout's child order.
        panelLayout.setDragView(R.id.read_recommend_panel);
        panelContainer.addView(recyclerView);
        panelLayout.setScrollableView(recyclerView);
        panelLayout.setDragView2(contentView);
        panelLayout.addView(contentView);
        panelLayout.addView(panelContainer);

        // The anonymous listener reacts to state changes and slide progress; only the shown method
        // bodies determine what happens.
        panelLayout.o(new SlidingUpPanelLayout.e_2() {
            @Override
            public void a(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // On EXPANDED the counter is reset and the first page is requested (false) only
                // while autoExpandEnabled is set. The flag is then cleared whether or not a load
                // happened, so repeated EXPANDED states do not reload until COLLAPSED is seen.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (autoExpandEnabled && presenter != null) {
                        bookIndex = 0;
                        presenter.loadRankBooks(false);
                    }
                    autoExpandEnabled = false;
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    autoExpandEnabled = true;
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                tipView.setAlpha(1.0f - slideOffset);
                detailIcon.setAlpha(1.0f - slideOffset);
                if (slideOffset == 1) {
                    expandView.setText("收起");
                    presenter.getView().setRecommendPanelExpanded(true);
                    buildPanelAction(-1);
                } else if (slideOffset == 0) {
                    expandView.setText("展开");
                    buildPanelAction(-2);
                    presenter.getView().setRecommendPanelExpanded(false);
                }
            }
        });
    }

    /**
     * The checks run in order: a null id, then no network (net type -1), each showing a toast and
     * returning. The context is cast to Activity, so it must be one. When isGoToReadDetail returns
     * false, the book is opened through BookOpener with the current activity.
     */
    private void openBook(String bookId) {
        if (bookId == null) {
            PluginRely.showToast(R.string.book_open_error);
            return;
        }
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);
            return;
        }
        if (context == null) return;
        if (!Util.isGoToReadDetail(bookId, (Activity) context, Util.getMoreJson("书架猜你喜欢"))) {
            BookOpener.openBook(APP.getCurrActivity(), bookId, null, -1, true);
        }
    }

    /**
     * Re-sends the list exposure for the books already held by the adapter, but only while the
     * panel is expanded and the list is non-empty. The counter is reset first so that numbering
     * restarts at 1.
     */
    public void refreshRecommend() {
        if (panelLayout.A() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            ArrayList<BookShelfRankBean> ranks = null;
            if (adapter != null) {
                ranks = adapter.getRanks();
            }
            if (ranks != null && ranks.size() > 0) {
                bookIndex = 0;
                reportRankList(ranks);
            }
        }
    }

    /**
     * Returns true only in the EXPANDED state; COLLAPSED, any other state and a null layout all
     * give false.
     */
    public boolean isPanelExpanded() {
        if (panelLayout != null) {
            if (SlidingUpPanelLayout.PanelState.COLLAPSED == panelLayout.A()) {
                return false;
            }
            return panelLayout.A() == SlidingUpPanelLayout.PanelState.EXPANDED;
        }
        return false;
    }

    public SlidingUpPanelLayout getPanelLayout() {
        return panelLayout != null ? panelLayout : null;
    }

    /**
     * Without a network it shows a toast and returns before any tracking. With a network the
     * preference action (0) is tracked even when the context is null and nothing was opened.
     */
    public void openPreference() {
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);
            return;
        }
        if (context != null) {
            Bundle args = new Bundle();
            PluginRely.startActivityOrFragment((Activity) context, "plugin://pluginwebdiff_bookstore3/ModifyReadPreferenceFragment", args);
        }
        buildPanelAction(0);
    }

    /**
     * Appends a further page to the adapter and reports only the new books. bookIndex is not reset
     * here, so if a first page of 10 was numbered 1 to 10 and no other stat was built in between,
     * a next page of 5 is numbered 11 to 15.
     */
    public void updateData(ArrayList<BookShelfRankBean> ranks) {
        if (recyclerView == null || adapter == null ||ranks == null) return;
        reportRankList(ranks);
        recyclerView.setLoadMoreEnabled(true);
        adapter.addRanks(ranks);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the toolbar is null or initView built no layout.
     */
    public void bindToolbar(ZYToolbar toolbar) {
        if (toolbar == null || panelLayout == null) return;
        panelLayout.setDragView2(toolbar);
    }

    /**
     * Visible means COLLAPSED rather than EXPANDED; hiding uses the HIDDEN state.
     */
    public void setPanelVisible(boolean visible) {
        if (panelLayout != null) {
            if (visible) {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
    }

    /**
     * When isGuest is true the panel is left in whatever state it already has.
     */
    public void collapsePanel(boolean isGuest) {
        if (panelLayout != null && !isGuest) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Replaces any previous adapter, after clearing its ranks, instead of appending to it, and
     * stops the recycler's loading-more state. It reports the whole new list before binding it.
     * The counter is not reset here, so numbering continues from its current value.
     */
    public void bindRankList(ArrayList<BookShelfRankBean> books) {
        if (context == null) return;
        if (adapter != null) {
            adapter.clearRanks();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setLoadingMore(false);
        }
        reportRankList(books);
        adapter = new BookRankAdapter(context, books);
        adapter.setListener(new RecommendCallback() {
            @Override
            public void onItemClick(int pos, String bookId, BookShelfRankBean book) {
                // Opening the book and tracking the tap are independent: an empty id skips only
                // the open, and a null book skips only the report.
                if (!TextUtils.isEmpty(bookId)) {
                    openBook(bookId);
                }
                if (book != null) {
                    reportBookItem(pos, book);
                }
            }

            @Override
            public void onRetryClick() {
                // inQuickClick drops rapid repeated taps. When the network is up, the retry
                // requests the first page (false) and tracks action -3.
                if (PluginRely.inQuickClick()) return;
                if (PluginRely.getNetType() == -1) {
                    PluginRely.showToast(R.string.tip_net_error);
                } else {
                    presenter.loadRankBooks(false);
                    buildPanelAction(-3);
                }
            }

            @Override
            public void onPreferenceClick() {
                openPreference();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreListener(new SuperRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A further page (true) is requested only while the adapter holds more than 2
                // items, so a list with 2 or fewer items never asks for more.
                if (presenter != null && adapter.getItemCount() > 2) {
                    presenter.loadRankBooks(true);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the anonymous class in bindRankList and handed to the adapter through
     * setListener; the adapter is the one that invokes these methods.
     */
    public interface RecommendCallback {
        void onItemClick(int position, String bookId, BookShelfRankBean book);
        void onPreferenceClick();
        void onRetryClick();
    }

}
