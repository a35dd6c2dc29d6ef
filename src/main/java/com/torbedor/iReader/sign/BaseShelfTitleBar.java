package com.torbedor.iReader.sign;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 书架标题栏：点到的菜单按钮以序号告诉监听（0 更多，1 搜索，2 阅读记录，3 游戏，4 签到）
 */
public abstract class BaseShelfTitleBar extends LinearLayout {

    public interface OnMenuClickListener {
        void onMenuItemClick(View view, int menuIndex);
    }

    protected OnMenuClickListener mMenuClickListener;

    public BaseShelfTitleBar(Context context) {
        super(context);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mMenuClickListener = listener;
    }

    /**
     * “更多”按钮，书架菜单和它的引导气泡从它下面弹出
     */
    public abstract View getMenuView();

    protected void dispatchMenuClick(View view, int menuIndex) {
        if (mMenuClickListener != null) {
            mMenuClickListener.onMenuItemClick(view, menuIndex);
        }
    }
}
