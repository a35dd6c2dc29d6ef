package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.presenter.LoginPresenter;

/**
 * 登录页里的一页登录方式：协议勾选状态和曝光打点
 */
public abstract class LoginViewBase extends LinearLayout {
    public LoginPresenter mPresenter;
    /** 这一页还没有上报曝光 */
    public boolean mNeedExpose;

    public LoginViewBase(Context context) {
        super(context);
    }

    public LoginViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(LoginPresenter presenter) {
        mPresenter = presenter;
    }

    public void setExposeStatus(boolean needExpose) {
        mNeedExpose = needExpose;
    }

    /**
     * 上报一次这一页的曝光，直到下次 setExposeStatus(true)
     */
    public void exposeLoginView() {
        if (mNeedExpose && mPresenter != null) {
            mNeedExpose = false;
            mPresenter.enterPageEvent();
        }
    }

    public abstract void updatePrivacyState(boolean checked);
}
