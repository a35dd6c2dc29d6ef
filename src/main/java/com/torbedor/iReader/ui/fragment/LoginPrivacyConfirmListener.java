/*
 * Handles the two buttons of the login page's privacy dialog. Both buttons dismiss the dialog and
 * log a click event with the button text. Confirming also records the agreement, updates the
 * fragment and resumes the login for the stored login type.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Dialog;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.ui.presenter.LoginPresenter;
import com.torbedor.iReader.ui.view.PrivacyDialogView;

public class LoginPrivacyConfirmListener implements PrivacyDialogView.ConfirmListener {
    private final LoginFragment mFragment;
    private final Dialog mDialog;
    private final LoginType mLoginType;

    public LoginPrivacyConfirmListener(LoginFragment fragment, Dialog dialog, LoginType loginType) {
        mFragment = fragment;
        mDialog = dialog;
        mLoginType = loginType;
    }

    @Override
    public void onCancel() {
        mDialog.dismiss();
        event("不同意");
    }

    @Override
    public void onConfirm() {
        mDialog.dismiss();
        event("同意并登录");
        LoginPresenter presenter = mFragment.mPresenter;
        // With no presenter, the dialog still closes but no agreement is recorded and no login
        // starts.
        if (presenter == null) {
            return;
        }
        presenter.setAgreePrivacyState(true);
        mFragment.updateUserPrivacyState(true);
        mFragment.dealLoginAction(mLoginType);
    }

    /**
     * Logs nothing when the fragment has no presenter.
     */
    private void event(String button) {
        LoginPresenter presenter = mFragment.mPresenter;
        if (presenter != null) {
            presenter.dialogAgreePrivacyEvent("click_Window", presenter.getButtonNameByLoginType(mLoginType), "登录页隐私协议弹窗", button);
        }
    }
}
