package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class Menu<T extends View> {
    public WeakReference<Context> mContextRef;
    public T mView;
    public OnMenuClickListener mOnMenuClickListener;

    public interface OnMenuClickListener {
        void onClick(View view);
    }

    public interface OnItemClickListener {
        void onMenuClick(View view);
    }

    public abstract T getMenuView();

    public void setContext(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }
}
