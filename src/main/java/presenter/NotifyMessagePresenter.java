/*
 * Loads the user's notification messages page by page for a NotifyMessageBaseFragment. refresh,
 * reload and loadMore all end in requestMessages, which fetches and parses one page on a worker
 * thread. deliver then posts the result to the main thread, where the accumulated list and page
 * cursor are updated and the view gets a copy of the whole list. mRestoreState lets one loadData
 * call be skipped so that restored content is kept.
 */
package presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.data.NotifyMsgItemData;
import com.torbedor.iReader.ui.fragment.NotifyMessageBaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import msgdata.MsgPageResult;

public class NotifyMessagePresenter extends FragmentPresenter<NotifyMessageBaseFragment> {

    public static final String PATH = "/message/notify";
    private static final String PAGE_SIZE = "20";

    /**
     * Bound to the main looper so deliver touches the list, the cursor and the view only on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every message loaded since the last refresh. getMsgList exposes this live list, while
     * the view callbacks receive copies.
     */
    private final ArrayList<NotifyMsgItemData> mMsgList = new ArrayList<>();
    /**
     * Cursor from the last successful page; null before any load and after reload.
     */
    private MsgPageResult mPageInfo;
    private boolean mRestoreState;

    public NotifyMessagePresenter(NotifyMessageBaseFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view decides whether to load at start, and the load goes through its own refreshData
        // rather than through this presenter directly.
        if (getView().isLoadOnStart()) {
            getView().refreshData();
        }
    }

    public List<NotifyMsgItemData> getMsgList() {
        return mMsgList;
    }

    public MsgPageResult getPageInfo() {
        return mPageInfo;
    }

    public void setRestoreState(boolean restoreState) {
        mRestoreState = restoreState;
    }

    public void loadData() {
        // One-shot: the first loadData after setRestoreState(true) clears the flag and loads
        // nothing, and the next call refreshes.
        if (mRestoreState) {
            mRestoreState = false;
            return;
        }
        refresh();
    }

    public void refresh() {
        // Starts from index 0 but keeps the old list until a page arrives, since deliver clears it
        // only on success; a failed refresh leaves the old items in place.
        requestMessages(PAGE_SIZE, "0", true);
    }

    public void reload() {
        // Unlike refresh, this empties the list and the cursor at once, so loadMore starts at 0
        // even if the request fails.
        mMsgList.clear();
        mPageInfo = null;
        refresh();
    }

    public void loadMore() {
        // No cursor yet means start at 0. A negative index, including the -1 default when the body
        // lacks nextPageIndex, means there are no more pages.
        int next = mPageInfo == null ? 0 : mPageInfo.getNextPageIndex();
        if (next < 0) {
            if (isViewAttached()) {
                // At the end of the pages, the current list is handed back as a successful
                // load-more and no request is sent.
                getView().onLoadMoreSuccess(new ArrayList<NotifyMsgItemData>(mMsgList), mPageInfo);
            }
            return;
        }
        requestMessages(PAGE_SIZE, String.valueOf(next), false);
    }

    public void requestMessages(String size, String start, final boolean isRefresh) {
        // For example, start "20" with size "20" asks for the second page of twenty.
        final String url = URL.appendURLParam(URL.URL_BASE + PATH + "?usr=" + Account.getInstance().getUserName()
                + "&start=" + start + "&size=" + size);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fetch blocks, which is why it runs on its own thread.
                String answer = new HttpChannel().getUrlStringSync(url);
                ArrayList<NotifyMsgItemData> page = null;
                MsgPageResult pageInfo = null;
                Exception error = null;
                try {
                    JSONObject json = new JSONObject(answer);
                    // A missing code reads as -1, so any body without code 0 is treated as a
                    // failure.
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        throw new JSONCodeException(code, json.optString("msg"));
                    }
                    JSONObject body = json.getJSONObject("body");
                    JSONArray list = body.getJSONArray("list");
                    page = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        NotifyMsgItemData data = new NotifyMsgItemData();
                        data.mId = item.optString("id");
                        data.mTitle = item.optString("title");
                        data.mContent = item.optString("content");
                        data.mPublishTime = item.optString("publishTime");
                        data.mIsRead = item.optInt("isRead");
                        page.add(data);
                    }
                    pageInfo = new MsgPageResult(body.optInt("nextPageIndex", -1));
                } catch (Exception e) {
                    error = e;
                }
                deliver(isRefresh, page, pageInfo, error);
            }
        }, "notifyMessages").start();
    }

    private void deliver(final boolean isRefresh, final ArrayList<NotifyMsgItemData> page,
                         final MsgPageResult pageInfo, final Exception error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result is dropped if the fragment detached while the request ran.
                if (!isViewAttached()) {
                    return;
                }
                if (error != null) {
                    // Only a refresh hides the loading indicator on failure; a failed load-more
                    // reports through onLoadMoreFailed alone.
                    if (isRefresh) {
                        getView().hideLoading();
                        getView().onRefreshFailed(error);
                    } else {
                        getView().onLoadMoreFailed();
                    }
                    return;
                }
                if (isRefresh) {
                    // A refresh replaces the list and a load-more appends to it. With 20 items
                    // loaded and a 15-item page, the view receives 35.
                    mMsgList.clear();
                }
                mMsgList.addAll(page);
                mPageInfo = pageInfo;
                getView().hideLoading();
                if (isRefresh) {
                    getView().onRefreshSuccess(new ArrayList<NotifyMsgItemData>(mMsgList), pageInfo);
                } else {
                    getView().onLoadMoreSuccess(new ArrayList<NotifyMsgItemData>(mMsgList), pageInfo);
                }
            }
        });
    }
}
