package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import shelfevent.IBottomClickListener;

public class BookShelfMenuHelper {

    private final Activity mActivity;
    private final LinearLayout mRootView;
    private IBottomClickListener mListener;
    private TextView mSubscribeMgrItem;

    public BookShelfMenuHelper(Activity activity) {
        mActivity = activity;
        mRootView = createRoot();
        addItem(7, "推荐好书");
        addItem(8, "WLAN传书");
        addItem(9, "本机导入");
        addItem(10, "我的书籍");
        addItem(13, "找相似");
        addItem(14, "我的书单");
        addItem(15, "切换书架样式");
        addItem(16, "书籍管理");
    }

    public BookShelfMenuHelper(Activity activity, boolean isListShelf, int shelfItemCount) {
        mActivity = activity;
        mRootView = createRoot();
        addItem(8, "WIFI传书");
        addItem(9, "本地导入");
        if (isListShelf) {
            addItem(13, "书封样式");
        } else {
            addItem(17, "列表样式");
        }
        if (shelfItemCount > 0) {
            addItem(14, "批量管理");
        }
        addItem(15, "云书架");
        addItem(18, "名称排序");
        addItem(19, "时间排序");
        mSubscribeMgrItem = addItem(21, "追更提醒管理");
    }

    private LinearLayout createRoot() {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = Util.dipToPixel2(6);
        root.setPadding(0, padding, 0, padding);
        return root;
    }

    private TextView addItem(int id, String name) {
        TextView item = new TextView(mActivity);
        item.setText(name);
        item.setTag(id);
        item.setTextColor(0xFF333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        item.setPadding(padding, 0, padding, 0);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
        mRootView.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(44)));
        return item;
    }

    public void setIBottomClickListener(IBottomClickListener listener) {
        mListener = listener;
    }

    public View getRootView() {
        return mRootView;
    }

    public void highLightSubscribeMgr() {
        if (mSubscribeMgrItem != null) {
            mSubscribeMgrItem.setTextColor(0xFFFF6633);
        }
    }
}
