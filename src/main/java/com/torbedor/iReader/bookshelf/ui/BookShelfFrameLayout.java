package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BookShelfFrameLayout extends FrameLayout {

    public interface ClickShadowAreaListener {
        void onShadowAreaClick(View view);
    }

    private ClickShadowAreaListener mClickShadowAreaListener;
    private boolean mEditFocused;

    public BookShelfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditFocused) {
                    clearFocus();
                    return;
                }
                if (mClickShadowAreaListener != null) {
                    mClickShadowAreaListener.onShadowAreaClick(BookShelfFrameLayout.this);
                }
            }
        });
    }

    public void setClickShadowAreaListener(ClickShadowAreaListener listener) {
        mClickShadowAreaListener = listener;
    }

    public void setEditFocused(boolean focused) {
        mEditFocused = focused;
    }

    public boolean isFolderVisible() {
        return getVisibility() == View.VISIBLE && getParent() != null;
    }

    public boolean hasShadow() {
        return isFolderVisible();
    }
}
