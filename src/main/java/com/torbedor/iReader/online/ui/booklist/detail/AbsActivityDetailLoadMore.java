/*
 * Base for a paged list screen holding items of type T. onCreate runs the subclass's initData,
 * builds the ListView with a footer and the subclass's adapter, requests the first page, and
 * installs the scroll listener. Pages are fetched by the subclass's requestPage into httpListener,
 * and data events go to handleResponse, which can pass results to appendData and
 * updateLoadedCount. hasMore also serves as a request gate: loadNextPage clears it before each
 * request, and only updateLoadedCount or a footer tap sets it back.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import b8.DataAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import http.HttpEventListener;

import java.util.ArrayList;

public abstract class AbsActivityDetailLoadMore<T> extends ActivityBase {
    public ArrayList<T> dataList;// 请求得到的列表集合
    public int pageIndex = 1;
    public int loadedCount = 0;// 已加载的数目
    public int totalCount;
    public boolean hasMore = true;
    public View emptyView;
    public View noNetView;
    public String title;
    public View footerView;
    public TextView footerTextView;
    public View footerProgressView;
    public PlayTrendsView playTrendsView;// 播放器动画
    public ListView listView;
    public DataAdapter<T> adapter;

    public abstract void initData();

    public abstract DataAdapter<T> createAdapter();

    public abstract void requestPage(int pageIndex, HttpEventListener l);

    /**
     * A no-network event turns the footer into an enabled retry button showing the error text, and
     * leaves hasMore false. A data event is handed to handleResponse on the callback thread. Other
     * events are ignored.
     */
    private class HttpCbBookListDetail implements HttpEventListener {

        @Override
        public void onHttpEvent(int event, final Object msg) {
            switch (event) {

                case 0: // 无网络
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            footerView.setEnabled(true);
                            hasMore = false;
                            footerProgressView.setVisibility(View.GONE);
                            footerTextView.setText(getResources().getString(R.string.cloud_note_error));
                        }
                    });
                    break;
                case 5: // 收到数据
                    handleResponse(msg);
                    break;
            }
        }
    }

    private void initFooterView() {
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        footerProgressView = footerView.findViewById(R.id.load_more_progress);
        AnimationDrawable frameAnimation = (AnimationDrawable) footerProgressView.getBackground();
        frameAnimation.start();
        footerTextView = footerView.findViewById(R.id.load_more_text);

        // The footer stays disabled, so taps do nothing, until a no-network error enables it. A
        // tap disables it again and sets hasMore to true so that loadNextPage will send the
        // request.
        footerView.setEnabled(false);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                footerView.setEnabled(false);
                hasMore = true;
                footerProgressView.setVisibility(View.VISIBLE);
                footerTextView.setText(getResources().getString(R.string.dealing_tip));
                loadNextPage();
            }
        });
        // initFooterView runs before setAdapter in initListView, the order older ListView versions
        // require for addFooterView.
        listView.addFooterView(footerView);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.booklist_lv);
         listView.setDrawingCacheEnabled(true);
        initFooterView();
        adapter = createAdapter();
        listView.setAdapter(adapter);
        loadNextPage();
    }

    public void initScrollListener() {
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {

            public int lastVisibleIndex;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Subtracts one more than the last visible position. Example: with 15 adapter rows
                // and the footer in view, first 10 and 6 visible covers rows 10 to 15, giving 14,
                // which is the last adapter row.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1 - 1;// 前两参数一起获取list中最后一个可见完全可见的item序号
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LOG.I("LOG", "onScrollStateChanged:" + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动停止
                    // A load is triggered only when scrolling stops on the last adapter row while
                    // a footer is still attached, so removeFooter also stops auto-loading.
                    if (lastVisibleIndex == adapter.getCount() - 1
                            && listView.getFooterViewsCount() > 0) {// 下到底
                        loadNextPage();
                    }
                }
            }
        });
        listView.setOnItemClickListener(null);
    }

    public HttpEventListener httpListener = new HttpCbBookListDetail();

    private void loadNextPage() {
        // Clearing hasMore before the request stops scroll events from sending a second request
        // until updateLoadedCount or a retry tap sets it again.
        if (hasMore) {
            hasMore = false;
            requestPage(pageIndex, httpListener);
        }
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is told about configuration changes only in multi-window mode.
        if (APP.isInMultiWindowMode && adapter != null) {
            adapter.updateConfiguration(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initListView();
        initScrollListener();
    }

    public abstract void handleResponse(Object msg);

    /**
     * Example: with totalCount 50 and pages of 20, 20 and 10, the count goes 20, 40, 50. hasMore
     * is reopened at 20 and 40, and at 50 showLoadEnd marks the end.
     */
    public void updateLoadedCount(final int n) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadedCount += n;
                if (loadedCount < totalCount) {
                    hasMore = true;// 还有更多
                } else {
                    hasMore = false;// 没有更多
                    showLoadEnd();
                }
            }
        });
    }

    public void appendData(final ArrayList<T> data) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // dataList holds only the latest page; the adapter accumulates every page.
                // pageIndex advances in the same posted task, after the page has been added.
                dataList = data;
                adapter.addData(dataList);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    public void removeFooter() {
        listView.removeFooterView(footerView);
    }

    public void showEmptyView() {
        // Removing the footer also disables the bottom-of-list auto-load check.
        removeFooter();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载完毕
     */
    @SuppressLint("")
    public void showLoadEnd() {
        // The footer stays attached and only switches from the progress spinner to the "END" text.
        hasMore = false;
        footerProgressView.setVisibility(View.GONE);
        footerTextView.setText("END");
    }
}
