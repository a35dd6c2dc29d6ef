package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

public class TextMenu extends Menu<TextView> {
    private String mText;
    private ColorStateList mTextColor;
    private int mTextSize;
    private int mPadding;

    @Override
    public TextView getMenuView() {
        if (mView == null) {
            Context context = mContextRef == null || mContextRef.get() == null ? APP.getAppContext() : mContextRef.get();
            mView = new TextView(context);
            mView.setText(mText);
            if (mTextColor != null) {
                mView.setTextColor(mTextColor);
            }
            if (mTextSize > 0) {
                mView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            }
            mView.setPadding(mPadding, 0, mPadding, 0);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onClick(v);
                    }
                }
            });
        }
        return mView;
    }

    public static class Builder {
        private final TextMenu mMenu = new TextMenu();

        public Builder setText(String text) {
            mMenu.mText = text;
            return this;
        }

        public Builder setTextColor(ColorStateList color) {
            mMenu.mTextColor = color;
            return this;
        }

        public Builder setTextSize(int sizeDip) {
            mMenu.mTextSize = sizeDip;
            return this;
        }

        public Builder setPadding(int padding) {
            mMenu.mPadding = padding;
            return this;
        }

        public Builder setOnMenuClickListener(OnMenuClickListener listener) {
            mMenu.setOnMenuClickListener(listener);
            return this;
        }

        public TextMenu build() {
            return mMenu;
        }
    }
}
