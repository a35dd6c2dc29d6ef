package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;

public class EditShelfBottomLayout extends LinearLayout {

    private final TextView mSelectAll;
    private final TextView mMoveToFolder;
    private final TextView mDelete;
    private final TextView mSort;
    private final TextView mMore;
    private BookShelfPresener mPresenter;
    private View.OnClickListener mListener;

    public EditShelfBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        mSelectAll = addButton(context, "全选");
        mSelectAll.setTag(17);
        mSort = addButton(context, "排序");
        mSort.setTag(12);
        mMoveToFolder = addButton(context, "移到文件夹");
        mMoveToFolder.setTag(2);
        mDelete = addButton(context, "删除");
        mDelete.setTag(1);
        mMore = addButton(context, "更多");
        mMore.setTag(5);
        mSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null && mPresenter.isViewAttached()) {
                    mPresenter.getView().selectAll();
                } else if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    private TextView addButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(0xFF222222);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void setPresenter(BookShelfPresener presenter) {
        mPresenter = presenter;
    }

    public void setOnBottomClickListener(View.OnClickListener listener) {
        mListener = listener;
        mSort.setOnClickListener(listener);
        mMore.setOnClickListener(listener);
        mMoveToFolder.setOnClickListener(listener);
        mDelete.setOnClickListener(listener);
    }

    public void setCheckAll(boolean checkAll) {
        mSelectAll.setText(checkAll ? "取消全选" : "全选");
    }

    public void updateSelectedNum(int num) {
        mDelete.setText(num > 0 ? "删除(" + num + ")" : "删除");
        mMoveToFolder.setEnabled(num > 0);
        mDelete.setEnabled(num > 0);
    }

    public void setFolderEditEnabled(boolean enabled) {
        mSelectAll.setEnabled(enabled);
    }

    public void setShelfEditEnabled(boolean enabled) {
        mSelectAll.setEnabled(enabled);
    }
}
