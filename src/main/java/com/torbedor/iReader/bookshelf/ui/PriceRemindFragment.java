/*
 * Screen that lists price-reminder books: the presenter supplies the list, the adapter renders it
 * under a one-line hint header, and an error view offers a retry that refreshes
 * BookPurchaseManager. onCreateView inflates the root only once, builds the hint view and then
 * calls setupViews, which adds that hint as the list header and wires the title bar with an
 * audio-play entry menu. handleMessage reacts to message code 122 by marking a matching book as an
 * asset, and to code 121 by reading download progress, which is only logged; any message flagged
 * fromSerializedEpub is ignored. The menu entry is registered in setupViews and removed in
 * onDestroy.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.EmptyViewGroup;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import app.misc.BookPurchaseManager;

import app.bookshelf.PriceRemindAdapter;

import presenter.PriceRemindPresenter;

public class PriceRemindFragment extends BaseFragment<PriceRemindPresenter> {
    public Menu<PlayTrendsView> menu;
    public View rootView;
    public TitleBar titleBar;
    public SuperRecyclerView recyclerView;
    public PriceRemindAdapter adapter;
    public EmptyViewGroup emptyView;
    public TextView hintView;

    /**
     * The presenter is created here, so mPresenter already exists when setupViews passes it to the
     * adapter.
     */
    public PriceRemindFragment() {
        super();
        setPresenter(new PriceRemindPresenter(this));
    }

    private void setupViews() {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.price_remind_title);
        titleBar.setNavigationIconDefault();
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getMenuView creates one PlayTrendsView per live context and caches it in mView; if the
        // context has been collected, it drops the cached view and returns null, and if
        // mContextRef itself is null it returns whatever mView holds.
        menu = new Menu<PlayTrendsView>() {
            @Override
            public PlayTrendsView getMenuView() {
                WeakReference<Context> mContextRef = this.mContextRef;
                if (mContextRef != null) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        if (this.mView != null) {
                            return (PlayTrendsView) this.mView;
                        } else {
                            this.mView = new PlayTrendsView(context);
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            this.mView.setLayoutParams(layoutParams);
                            this.mView.setDefaultPadding();
                            return (PlayTrendsView) this.mView;
                        }
                    } else if (this.mView != null) {
                        this.mView = null;
                    }
                }
                return (PlayTrendsView) this.mView;
            }
        };
        titleBar.addMenu(menu);
        titleBar.onThemeChanged(true);
        Util.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        // Registers the menu view as an audio-play entry; onDestroy later calls
        // updateMenuEntry(true) with the same cached view to remove it.
        updateMenuEntry(false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // hintView must already exist, which is why onCreateView calls initHintView before
        // setupViews; the header is full width and 34 dp tall.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Util.dipToPixel(getActivity(), 34));
        hintView.setLayoutParams(layoutParams);
        recyclerView.addHeaderView(hintView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PriceRemindAdapter(getActivity(), mPresenter);
        recyclerView.setAdapter(adapter);
        // onCreateView calls initErrorView again afterwards, and the null check turns that second
        // call into a no-op.
        initErrorView();
    }

    /**
     * 按书名将对应书籍标记为已资产化
     */
    private void updateAssetState(String bookName) {
        if (adapter == null || adapter.getBooks() == null || TextUtils.isEmpty(bookName)) {
            return;
        }
        for (int i = 0; i < adapter.getBooks().size(); i++) {
            // Matching is by containment: an incoming name "Foo Vol 2" matches a book named "Foo".
            // Only the first match is marked, and then the method returns.
            if (adapter.getBooks().get(i).bookName != null && bookName.contains(adapter.getBooks().get(i).bookName)) {
                adapter.getBooks().get(i).isAsset = true;
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }

    private boolean canHandleBookName(String bookName) {
        if (TextUtils.isEmpty(bookName) || mPresenter == null) {
            return false;
        }
        return true;
    }

    private int getDownloadProgress(Serializable obj) {
        // Expects exactly [String name, Boolean flag, Double progress]. For example, {"A", false,
        // 42.7} gives 42, while {"A", true, 50.0}, a progress of 0.0 or any other shape gives -1.
        Object[] vals = PluginRely.getDownloadInfo(obj);
        if (vals != null && vals.length == 3 && String.class.isInstance(vals[0]) && Boolean.class.isInstance(vals[1])
                && Double.class.isInstance(vals[2]) && canHandleBookName((String) vals[0]) && !(Boolean) vals[1]) {
            double progress = (Double) vals[2];
            if (progress > 0) {
                return (int) progress;
            }
        }
        return -1;
    }

    private void initErrorView() {
        if (emptyView == null) {
            emptyView = rootView.findViewById(R.id.error_view);
            emptyView.setVisibility(View.GONE);
            emptyView.setReFetchListener(new EmptyViewGroup.ReFetchListener() {
                @Override
                public void onReFetch() {
                    // Taps inside the quick-click window are ignored, so a double tap triggers one
                    // refresh.
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    BookPurchaseManager.getInstance().refresh();
                }
            });
        }
    }

    private void initHintView() {
        if (hintView == null) {
            hintView = new TextView(getActivity());
            hintView.setText(R.string.price_remind_hint);
            hintView.setTextColor(0x59222222);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            hintView.setLines(1);
            hintView.setEllipsize(TextUtils.TruncateAt.END);
            hintView.setGravity(Gravity.CENTER);
            hintView.setPadding(Util.dipToPixel(getActivity(), 20), 0, Util.dipToPixel(getActivity(), 20), 0);
            hintView.setBackgroundColor(0xfff5f5f5);
        }
    }

    /**
     * 更新数据
     */
    public void refreshData() {
        // Before onCreateView the adapter is null, so calling this early does nothing.
        if (adapter != null) {
            adapter.setBooks(mPresenter.getBookList());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 显示错误页
     */
    public void showError() {
        // Relies on emptyView having been set by initErrorView, so it must run after onCreateView.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showError(1, getResources().getString(R.string.network_general_error));
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 122:
                // Both cases skip a message whose data bundle carries fromSerializedEpub == 1.
                boolean filterMsg = msg.getData() != null && msg.getData().getInt("fromSerializedEpub") == 1;
                if (!filterMsg) {
                    Object data = msg.obj;
                    // A null obj becomes an empty name, which updateAssetState rejects without
                    // changing anything.
                    updateAssetState(data == null ? "" : String.valueOf(data));
                }
                break;

            case 121:
                filterMsg = msg.getData() != null && msg.getData().getInt("fromSerializedEpub") == 1;
                if (!filterMsg) {
                    // The computed progress only reaches the log; no view is updated here.
                    int progress = getDownloadProgress(msg.getData().getSerializable("downloadInfo"));
                    LOG.D("handleMessage", "progress = " + progress);
                }
                break;
        }

        // Each message, handled or not, is still passed on to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 28672:
                // Refreshes purchase data only while a presenter exists; every other request code
                // falls through to super.
                if (mPresenter != null) {
                    BookPurchaseManager.getInstance().refresh();
                }
                break;
            default:
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public HandlerMessageHelper onCreateHandlerMessager() {
        return new OnlineHelper(getActivity(), null, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, with no parent passed to inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookshelf_price_remind, null);
        }
        initHintView();
        setupViews();
        initErrorView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateMenuEntry(true);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Notifies the purchase manager before the base class pauses.
        BookPurchaseManager.getInstance().onShelfPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PluginRely.startCurrDownloadTask();
    }

    public void updateMenuEntry(boolean isRemove) {
        if (menu != null) {
            // Both branches use the same cached view from getMenuView, so removal matches what was
            // added while that context lives.
            if (isRemove) {
                PluginRely.removeViewAudioPlayEntry(menu.getMenuView());
            } else {
                PluginRely.addViewAudioPlayEntry(menu.getMenuView());
            }
        }
    }

    /**
     * 隐藏error view页
     */
    public void hideError() {
        // Like showError, this needs emptyView from initErrorView, so it must run after
        // onCreateView.
        emptyView.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
