/*
 * Fetches overlay text entries for the current cartoon page, shows them as a column of white
 * shadowed text views in a container, and publishes new entries. refresh and publish read mPage
 * once, make their HTTP call on a new thread, and return to the main thread through mHandler. The
 * overlay mLayer is created lazily in show, rebuilt when a different container is passed, and torn
 * down by release.
 */
package e5;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import c5.CartoonHttp;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead.PageInfo;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarrageHelper {

    /**
     * Static, so a touch reported through any instance stops every instance from showing fetched
     * results until it is released.
     */
    private static boolean sTouching;

    /**
     * Bound to the main looper so show runs on the UI thread, and so release can cancel pending
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mLayer;
    private PageInfo mPage;
    private boolean mEnabled = true;
    private boolean mPaused;
    private int mScrollState;
    /**
     * Remembered so that a layer created later in show picks up the last requested visibility.
     */
    private int mVisibility = View.VISIBLE;

    public static void onTouchPress() {
        sTouching = true;
    }

    public static void onTouchRelease() {
        sTouching = false;
    }

    public void attachView(ViewGroup view) {
    }

    public void setPage(PageInfo page) {
        mPage = page;
    }

    public PageInfo getPage() {
        return mPage;
    }

    /**
     * Disabling clears the shown entries at once and blocks later refreshes. Enabling again shows
     * nothing until the next refresh.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    public void setActive(boolean active) {
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    /**
     * setPaused(true) does not cancel a pending resume, so an earlier resumeDelayed still
     * unpauses. Only release removes pending resumes.
     */
    public void resumeDelayed(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPaused = false;
            }
        }, delay);
    }

    public int getScrollState() {
        return mScrollState;
    }

    public void onScrollStateChanged(int state) {
        mScrollState = state;
    }

    public void setVisibleCount(int count) {
    }

    public void setBarrageVisibility(int visibility) {
        mVisibility = visibility;
        if (mLayer != null) {
            mLayer.setVisibility(visibility);
        }
    }

    public void onConfigChanged() {
        clear();
    }

    public void dismissPanel() {
        clear();
    }

    /**
     * Hides the children before position and shows the rest. For example, with 5 entries and
     * position 2, entries 0 and 1 are gone and entries 2 to 4 are visible.
     */
    public void playFrom(int position, boolean reset) {
        if (mLayer == null) {
            return;
        }
        for (int i = 0; i < mLayer.getChildCount(); i++) {
            mLayer.getChildAt(i).setVisibility(i >= position ? View.VISIBLE : View.GONE);
        }
    }

    public void clear() {
        if (mLayer != null) {
            mLayer.removeAllViews();
        }
    }

    public void refresh(final Activity activity, final ViewGroup container, int type) {
        // Copied once so that the worker thread and the later main-thread check use the same page,
        // even if setPage runs in between.
        final PageInfo page = mPage;
        if (!mEnabled || mPaused || page == null || page.paintHead == null || container == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> texts = new ArrayList<>();
                try {
                    JSONObject json = CartoonHttp.get("/cartoon/danmu", params(page));
                    // A missing body or list yields an empty text list, which still clears the
                    // layer when it is shown.
                    JSONArray list = json.optJSONObject("body") == null ? null : json.getJSONObject("body").optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // Entries may be objects, whose content field is used, or plain strings.
                        texts.add(list.optJSONObject(i) == null ? list.optString(i) : list.getJSONObject(i).optString("content"));
                    }
                } catch (Exception e) {
                    LOG.e(e);
                    // On failure nothing is posted, so the entries already shown stay in place.
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on the main thread because mPage and the touch flag may have
                        // changed during the request.
                        if (page == mPage && !activity.isFinishing() && !sTouching) {
                            show(container, texts);
                        }
                    }
                });
            }
        }, "cartoon-danmu").start();
    }

    private void show(ViewGroup container, List<String> texts) {
        // When the container differs, the old layer is detached from its parent and a fresh
        // full-width layer is added to the new container.
        if (mLayer == null || mLayer.getParent() != container) {
            if (mLayer != null && mLayer.getParent() != null) {
                ((ViewGroup) mLayer.getParent()).removeView(mLayer);
            }
            mLayer = new LinearLayout(container.getContext());
            mLayer.setOrientation(LinearLayout.VERTICAL);
            container.addView(mLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        mLayer.setVisibility(mVisibility);
        mLayer.removeAllViews();
        for (String text : texts) {
            TextView view = new TextView(container.getContext());
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setShadowLayer(2, 0, 1, Color.BLACK);
            mLayer.addView(view);
        }
    }

    public void publish(final String content) {
        final PageInfo page = mPage;
        // Null, empty or whitespace-only content is not sent. Other content is sent trimmed.
        if (page == null || page.paintHead == null || content == null || content.trim().isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = params(page);
                    params.put("content", content.trim());
                    // On response code 0 the page's count grows and message 920014 is sent. Any
                    // other code or an exception sends 920015 instead.
                    if (CartoonHttp.get("/cartoon/danmu/publish", params).optInt("code", -1) == 0) {
                        page.danmuCount++;
                        APP.sendMessage(920014, null);
                        return;
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
                APP.sendMessage(920015, null);
            }
        }, "cartoon-danmu").start();
    }

    /**
     * Builds a fresh mutable map on each call, so publish can add content without affecting other
     * requests.
     */
    private static Map<String, String> params(PageInfo page) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", page.paintHead.mBookId);
        params.put("cid", String.valueOf(page.paintHead.mChapID));
        params.put("pid", String.valueOf(page.pageIndex));
        return params;
    }

    /**
     * Detaches and drops the layer so a later show builds a new one. It also removes every pending
     * main-thread post, including result deliveries and delayed resumes.
     */
    public void release(Object listAdapter, Object pagerAdapter) {
        clear();
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
