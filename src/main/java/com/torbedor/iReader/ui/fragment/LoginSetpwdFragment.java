/*
 * Shows a set-password view whose submit action forwards both entries to a LoginManager, and
 * listens for that manager's results. On success it completes the pending sign-in and broadcasts
 * that login has finished. On failure it shows the message as a toast.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.model.LoginManager;
import com.torbedor.iReader.account.Login.ui.ChangePwdListener;
import com.torbedor.iReader.account.Login.ui.LoginViewChangePwdByPwd;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class LoginSetpwdFragment extends BaseFragment implements LoginManager.LoginResultListener {
    private LoginManager mLoginManager;

    /**
     * Stores the phone number and the change flag in the fragment arguments under the keys phone
     * and isChangePwd.
     */
    public static LoginSetpwdFragment newInstance(String phone, boolean isChangePwd) {
        LoginSetpwdFragment fragment = new LoginSetpwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putBoolean("isChangePwd", isChangePwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new manager is created on each onCreateView and registered with this fragment as its
        // result listener before the view that calls it exists.
        mLoginManager = new LoginManager(getActivity());
        mLoginManager.setLoginResultListener(this);
        LoginViewChangePwdByPwd view = new LoginViewChangePwdByPwd(getActivity());
        view.setChangePwdListener(new ChangePwdListener() {
            @Override
            public void onChangePwd(String password, String repeatPassword) {
                // Both entries go to the manager unchecked; any comparison or validation is left
                // to it.
                mLoginManager.changePassword(password, repeatPassword);
            }
        });
        return view;
    }

    @Override
    public void onLoginFinish(boolean success) {
        if (success) {
            // The sign-in that led here ends now, as a phone sign-in ends: what it was for goes on
            AccountHelper.handleLoginResult(true);
            // The ordered broadcast tells login-finish receivers that login succeeded and that a
            // finish animation is wanted.
            ActionManager.sendOrderedBroadcast(new Intent(LoginBroadReceiver.LOGIN_FINISH_ACTION)
                    .putExtra(LoginBroadReceiver.EXTRA_LOGIN_SUCCESS, true)
                    .putExtra(LoginBroadReceiver.EXTRA_NEED_FINISH_ANIMATION, true));
        }
    }

    @Override
    public void onLoginFailed(int errType, String msg, String body) {
        // Only the message is shown; the error type and body are not used.
        APP.showToast(msg);
    }

    /**
     * The three binding callbacks need no handling on this page.
     */
    @Override
    public void onBundStart() {
    }

    @Override
    public void onBundCancel() {
    }

    @Override
    public void onBundComplete(boolean isIgnore, int errType, String errMsg) {
    }
}
