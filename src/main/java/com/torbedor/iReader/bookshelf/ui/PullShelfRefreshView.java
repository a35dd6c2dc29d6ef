package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class PullShelfRefreshView extends FrameLayout {

    public interface OnShelfRefreshFinishListener {
        void onStart();

        void onRefreshFinish(int[] color);
    }

    private OnShelfRefreshFinishListener mListener;

    public PullShelfRefreshView(Context context) {
        super(context);
    }

    public void setOnShelfRefreshFinishListener(OnShelfRefreshFinishListener listener) {
        mListener = listener;
    }

    public void onPullStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    public void onPullFinish(int[] color) {
        if (mListener != null) {
            mListener.onRefreshFinish(color);
        }
    }
}
