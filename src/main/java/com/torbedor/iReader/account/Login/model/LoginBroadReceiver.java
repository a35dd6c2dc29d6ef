/*
 * Turns a login-finished broadcast into listener callbacks. onReceive reads two boolean extras,
 * the login result and whether to animate, and passes the result to whichever listener the
 * constructor stored. The animation flag picks between that listener's animated and immediate
 * method.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.idea.ActionObservable;

public class LoginBroadReceiver extends ActionObservable.ActionReceiver {
    //登录结束回调
    public final static String LOGIN_FINISH_ACTION = "MSG_NOTIFIY_LOGIN_FINISH";
    //修改密码成功回调
    public final static String CHANGE_PWD_SUCCESS_ACTION = "MSG_NOTIFIY_CHANGE_PWD_SUCCESSS";

    /**
     * Keys of the boolean extras read in onReceive; an absent extra counts as false, so a
     * broadcast without extras reports a failed login with no animation.
     */
    public final static String EXTRA_LOGIN_SUCCESS = "loginSuccess";
    public final static String EXTRA_NEED_FINISH_ANIMATION = "needFinishAnimation";

    public LoginFinishListener listener;
    public ReceiverLoginListener receiverListener;


    /**
     * Each constructor fills only one listener field, and the other stays null, so onReceive skips
     * it.
     */
    public LoginBroadReceiver(LoginFinishListener listener) {
        this.listener = listener;

    }

    public LoginBroadReceiver(ReceiverLoginListener listener) {
        this.receiverListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isLoginSuccess = intent.getBooleanExtra(EXTRA_LOGIN_SUCCESS, false);
        boolean needFinishAnimation = intent.getBooleanExtra(EXTRA_NEED_FINISH_ANIMATION, false);
        // The two listener fields are checked separately, so if both were set, both would be
        // called for the same broadcast.
        if (receiverListener != null) {
            if (needFinishAnimation) {
                receiverListener.onFinish(isLoginSuccess);
            } else {
                receiverListener.onFinishWithoutAnimation(isLoginSuccess);
            }
        }
        if (listener != null) {
            if (needFinishAnimation) {
                listener.onFinishWithAnimation(isLoginSuccess);
            } else {
                listener.onFinishImmediately(isLoginSuccess);
            }

        }
    }

    public interface LoginFinishListener {

        void onFinishWithAnimation(boolean isLoginSuccess);

        void onFinishImmediately(boolean isLoginSuccess);
    }

    public interface ReceiverLoginListener {

        void onFinish(boolean isSuccess);

        void onFinishWithoutAnimation(boolean isSuccess);
    }

}
