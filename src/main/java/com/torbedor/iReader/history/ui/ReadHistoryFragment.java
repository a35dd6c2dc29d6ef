/*
 * Shows the reading history in a RecyclerView and lets the user select entries and delete them.
 * The constructor attaches a ReadHistoryPresenter. onViewCreated wires the views and creates the
 * adapter, then asks the presenter to load data, which comes back through setData. The toolbar's
 * clear item turns on edit mode. In edit mode the adapter reports selection counts through
 * itemSelectListener, and those counts drive the delete and select-all labels. The delete, cancel
 * and back actions leave edit mode, which also clears every selection in the adapter.
 */
package com.torbedor.iReader.history.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import history.ReadHistoryDbHelper;
import historypresenter.ReadHistoryPresenter;
import historyadapter.ReadHistoryAdapter;

public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> implements View.OnClickListener {
    public ReadHistoryAdapter adapter;

    public RecyclerView       recyclerView;

    public View               editBottomLayout;
    public View               clearMenuView;
    public boolean            isEditMode      = false;
    public View               cancelView;
    public TextView           deleteView;
    public TextView           selectAllView;
    public View               editLayout;
    public View               bottomShadowView;

    public int                selectedCount;

    /**
     * Gate read by itemClickListener. When false, row taps are ignored.
     */
    public boolean            itemClickEnabled = true;

    public ReadHistoryFragment() {
        setPresenter(new ReadHistoryPresenter(this));
    }

    public ReadHistoryAdapter.ReadHistoryItemClickListener itemClickListener = new ReadHistoryAdapter.ReadHistoryItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (!itemClickEnabled)
                return;
            // The cast expects the adapter to have stored the row's ReadHistoryInfo as the view
            // tag.
            ReadHistoryInfo info = (ReadHistoryInfo) view.getTag();
            mPresenter.onItemClick(info);
        }

    };
    public ReadHistoryAdapter.ReadHistorySelectListener itemSelectListener = new ReadHistoryAdapter.ReadHistorySelectListener() {
        @Override
        public void onSelectStateChanged(boolean hasSelect) {

        }

        @Override
        public void onSelectCountChanged(int selectedCount) {
            // Cached so that updateEditButtons and the select-all click can compare it with the
            // adapter's item count.
            ReadHistoryFragment.this.selectedCount = selectedCount;
            updateEditButtons();
        }
    };

    private void updateEditButtons() {
        // Delete is dimmed to 0.75 alpha and disabled while nothing is selected. Otherwise its
        // label carries the count, for example "删除（3）".
        if (selectedCount > 0) {
            deleteView.setText("删除（" + selectedCount + "）");
            deleteView.setAlpha(1f);
            deleteView.setEnabled(true);
        } else {
            deleteView.setText("删除");
            deleteView.setAlpha(0.75f);
            deleteView.setEnabled(false);
        }
        // Equal counts (for example 5 of 5) switch the label to the deselect-all text. Any other
        // count shows select-all.
        if (selectedCount == adapter.getItemCount()) {
            selectAllView.setText("取消全选");
        } else {
            selectAllView.setText("全选");
        }
    }

    private void setEditMode(boolean mEditMode) {
        // When Util.inQuickClick() reports true, the call returns early and the mode, the buttons
        // and the selection all stay as they were.
        if (Util.inQuickClick()) {
            return;
        }
        isEditMode = mEditMode;
        adapter.setEditMode(isEditMode);
        if (isEditMode) {
            // In immersive mode the edit bar gets a top margin equal to the status bar height so
            // that it sits below the bar. Backgrounds are re-read from ThemeUtil on every entry,
            // so the current theme applies.
            int statusBarPadding = getIsImmersive() ? Util.getStatusBarHeight() : 0;
            editLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
            editBottomLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
            layoutParams.topMargin = statusBarPadding;
            editLayout.setLayoutParams(layoutParams);
            editLayout.setVisibility(View.VISIBLE);
            editBottomLayout.setVisibility(View.VISIBLE);
            bottomShadowView.setVisibility(View.VISIBLE);
            // Each entry into edit mode starts from zero selected, so Delete begins disabled.
            selectedCount = 0;
            updateEditButtons();
        } else {
            editLayout.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.GONE);
            bottomShadowView.setVisibility(View.GONE);
            // Leaving edit mode always deselects every entry, so the next entry starts clean.
            adapter.selectAll(false);
        }
    }

    private void updateEmptyView(List data) {
        showEmptyView(data == null || data.size() == 0);
    }

    /**
     * The empty case shows the no-result container with its initial child and hides its search
     * child. The non-empty case hides only the container.
     */
    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.llNotResult).setVisibility(View.VISIBLE);
            findViewById(R.id.llNotResult_init).setVisibility(View.VISIBLE);
            findViewById(R.id.llNotResult_search).setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.llNotResult).setVisibility(View.GONE);
        }
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new ReadHistoryAdapter(getActivity());
        adapter.setSelectListener(itemSelectListener);
        adapter.setItemClickListener(itemClickListener);
        adapter.setPresenter(mPresenter);
        recyclerView.setAdapter(adapter);
        AppSettings.getInstance().putBoolean("read_history", true);
    }

    private void initViews() {
        clearMenuView = mToolbar.findViewById(R.id.menu_read_history_clear_id);
        // initList needs recyclerView, so it runs last here, after every view has been found.
        recyclerView = (RecyclerView) findViewById(R.id.list);
        editLayout = findViewById(R.id.rl_edit);
        cancelView = findViewById(R.id.tv_cancel);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        editBottomLayout = findViewById(R.id.ll_edit_bottom);
        bottomShadowView=findViewById(R.id.view_bottom_shadow);
        editLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        initList();
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_read_history);
        mToolbar.setTitle(R.string.read_history);
    }

    @Override
    public boolean onBackPress() {
        // While editing, Back only leaves edit mode and is reported as consumed.
        if (isEditMode) {
            setEditMode(false);
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onClick(View v) {
        if (cancelView == v) {
            setEditMode(false);
        } else if (deleteView == v) {
            try {
                // The helper receives the adapter's whole list, not just the selected entries.
                ReadHistoryDbHelper.getInstance().delete(adapter.getData());
                List<ReadHistoryInfo> data = adapter.getData();
                // Removing through the iterator avoids the ConcurrentModificationException that
                // calling List.remove inside a for-each loop would raise. Only entries whose
                // mSelect is true are dropped from the adapter's list.
                Iterator<ReadHistoryInfo> iterator = data.iterator();
                while (iterator.hasNext()) {
                    ReadHistoryInfo info = iterator.next();
                    if (info.mSelect) {
                        iterator.remove();
                    } else {
                        continue;
                    }
                }
                updateEmptyView(adapter.getData());
                refreshList();
            } catch (Throwable t) {
                LOG.e(t);
            }
            setEditMode(false);
        } else if (selectAllView == v) {
            // Selects all unless everything is already selected. For example, 3 of 5 selected
            // passes true, while 5 of 5 passes false and clears the selection.
            adapter.selectAll(selectedCount != (adapter.getItemCount()));
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent drops the layout params of the XML root, which is what the
        // SuppressLint covers. The view returned by super is discarded.
        View view = inflater.inflate(R.layout.fragment_read_history, null);
        return view;
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_read_history_clear_id:
                setEditMode(true);
                return true;
            default:
                return super.onToolMenuItemClick(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews creates the adapter, so it must run before loadData, because setData calls the
        // adapter.
        initViews();
        view.setBackgroundDrawable(ThemeUtil.getContentBackground());
        mPresenter.loadData();
    }

    @Override
    public void setSensorPageInfo() {
        super.setSensorPageInfo("我的", "mine", "none");
    }

    public void setData(ArrayList data) {
        // updateEmptyView treats a null or zero-size list as empty, and in that case the list is
        // hidden.
        adapter.setData(data);
        updateEmptyView(data);
    }
}
