package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.vellelor.iReaderFree.R;

public class TitleBar extends ZYToolbar {
    public TextView mTitleView;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTitleView() {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setSingleLine();
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            mTitleView.setGravity(Gravity.CENTER);
            addView(mTitleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        return mTitleView;
    }

    public void setTitleCenter(String title) {
        getTitleView().setText(title);
    }

    public void setTitlePadding(int padding) {
        getTitleView().setPadding(padding, 0, padding, 0);
        setTitleMarginStart(padding);
    }

    public void setNavigationIconDefault() {
        setNavigationEnabled(true);
    }

    public View getNavigationView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == getNavigationIcon()) {
                return child;
            }
        }
        return null;
    }

    public void addMenu(final Menu<?> menu) {
        menu.setContext(getContext());
        View view = menu.getMenuView();
        if (view == null) {
            return;
        }
        if (menu.mOnMenuClickListener != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.mOnMenuClickListener.onClick(v);
                }
            });
        }
        addRightView(view);
    }
}
