package com.torbedor.iReader.bookshelf.ui.polyeye.level;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.polyeye.ITouchEvent;

/**
 * 包着书架（innerView）和它的二楼（MyTwoLevel）的一层。二楼要有内容才支持下拉，
 * 没有时告诉书架照常用下拉找书。
 */
public class MyPolyEyesFrameLayout extends FrameLayout {

    public interface OnSupportPolyEyeListener {
        void supportPolyEye(boolean isSupport);
    }

    private OnSupportPolyEyeListener mSupportListener;
    private ITouchEvent mTouchEvent;
    private MyTwoLevel mTwoLevel;
    private ViewGroup mOutViewGroup;
    private boolean mTransparentStatusBar;

    public MyPolyEyesFrameLayout(Context context) {
        super(context);
    }

    public void setTransparentStatusBarAble(boolean able) {
        mTransparentStatusBar = able;
    }

    public void setOnSupportPolyEye(OnSupportPolyEyeListener listener) {
        mSupportListener = listener;
        if (listener != null) {
            listener.supportPolyEye(isSupportPolyEyes());
        }
    }

    public void setTwoLevelVG(MyTwoLevel twoLevel) {
        mTwoLevel = twoLevel;
    }

    public void setiTouchEvent(ITouchEvent touchEvent) {
        mTouchEvent = touchEvent;
    }

    /**
     * 二楼打开时外面那层（主页面的根）跟着暗下去
     */
    public void setOutViewGroup(ViewGroup outViewGroup) {
        mOutViewGroup = outViewGroup;
    }

    /**
     * 书架本身，放在最底下
     */
    public void setInnerView(View innerView) {
        if (innerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) innerView.getParent()).removeView(innerView);
        }
        addView(innerView, 0);
    }

    /**
     * 二楼有内容、书架也允许时才支持下拉
     */
    public boolean isSupportPolyEyes() {
        return mTwoLevel != null && mTwoLevel.getChildCount() > 0
                && mTouchEvent != null && mTouchEvent.isSupportTwoLevel();
    }

    /**
     * 只用二楼，不要书架自己的下拉找书
     */
    public boolean isSupportPolyEyesOnly() {
        return isSupportPolyEyes();
    }
}
