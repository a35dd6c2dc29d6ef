/*
 * Base for login views, holding the presenter and a one-shot flag. The flag makes exposeLoginView
 * report enterPageEvent at most once per setExposeStatus(true).
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.presenter.LoginPresenter;

public abstract class LoginViewBase extends LinearLayout {
    public LoginPresenter mPresenter;
    public boolean mNeedExpose;

    public LoginViewBase(Context context) {
        super(context);
    }

    public void setPresenter(LoginPresenter presenter) {
        mPresenter = presenter;
    }

    public void setExposeStatus(boolean needExpose) {
        mNeedExpose = needExpose;
    }

    /**
     * Needs both the flag and a presenter. The flag clears before the event, so repeat calls do
     * nothing until the flag is set again.
     */
    public void exposeLoginView() {
        if (mNeedExpose && mPresenter != null) {
            mNeedExpose = false;
            mPresenter.enterPageEvent();
        }
    }

    public abstract void updatePrivacyState(boolean checked);
}
