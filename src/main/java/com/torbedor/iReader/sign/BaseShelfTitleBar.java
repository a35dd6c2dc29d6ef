/*
 * A base for shelf title bars. Subclasses build their own menu views and call dispatchMenuClick
 * with an index, which reaches the single registered OnMenuClickListener. Clicks made before a
 * listener is set are dropped. getMenuView exposes one menu view to callers.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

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

    public abstract View getMenuView();

    protected void dispatchMenuClick(View view, int menuIndex) {
        if (mMenuClickListener != null) {
            mMenuClickListener.onMenuItemClick(view, menuIndex);
        }
    }
}
