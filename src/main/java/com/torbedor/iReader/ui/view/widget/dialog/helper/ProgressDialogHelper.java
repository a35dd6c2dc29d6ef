/*
 * Keeps at most one spinner-and-text progress dialog per helper. A repeat show updates the text
 * and the cancelable flag instead of stacking a second dialog. A back-key cancel calls the cancel
 * callback with mCancelTag. Any dismissal clears mDialog if it still refers to that dialog, then
 * forwards to mDismissListener.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.tools.Util;

public class ProgressDialogHelper {
    public Activity mActivity;
    public ZYDialog mDialog;
    public TextView mMessageView;
    public APP.CancelCallback mCancelListener;
    /**
     * Passed to the cancel callback; set by setDialogListener or by showDialog(String, boolean,
     * Object).
     */
    public Object mCancelTag;
    public DialogInterface.OnDismissListener mDismissListener;
    public boolean mHideNavigationBar;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void setDialogListener(APP.CancelCallback listener, Object tag) {
        mCancelListener = listener;
        mCancelTag = tag;
    }

    public void setHideNavigationBar(boolean hide) {
        mHideNavigationBar = hide;
    }

    public void showDialog(String message, DialogInterface.OnDismissListener dismissListener) {
        // This variant always makes the dialog cancelable.
        mDismissListener = dismissListener;
        show(message, true);
    }

    public void showDialog(String message, boolean cancelable, Object tag) {
        // Clears any dismiss listener left from an earlier showDialog(String, OnDismissListener)
        // call.
        mDismissListener = null;
        mCancelTag = tag;
        show(message, cancelable);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismissDialog() {
        // The exception is swallowed, and mDialog is cleared after it either way.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // the activity's window may already be gone
            }
        }
        mDialog = null;
    }

    private void show(String message, boolean cancelable) {
        // Nothing is shown for a missing or finishing activity.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Only the text and cancelable change; outside touch stays disabled.
        if (isShowing()) {
            mMessageView.setText(message);
            mDialog.setCancelable(cancelable);
            return;
        }
        int pad = Util.dipToPixel(mActivity.getResources(), 16);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6222222);
        // Corners round at half the padding.
        background.setCornerRadius(pad / 2f);
        layout.setBackground(background);
        layout.addView(new ProgressBar(mActivity));
        mMessageView = new TextView(mActivity);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setPadding(pad, 0, 0, 0);
        mMessageView.setText(message);
        layout.addView(mMessageView);

        final ZYDialog dialog = ZYDialog.newDialog(mActivity).setRootView(layout).setGravity(Gravity.CENTER)
                .setDimAmount(0.2f).setCancelable(cancelable).setCanceledOnTouchOutside(false).create();
        // Dialog.cancel also dismisses, so a cancel runs this listener and then the dismiss
        // listener below.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                APP.CancelCallback listener = mCancelListener;
                if (listener != null) {
                    listener.onCancel(mCancelTag);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check keeps a late dismissal of an older dialog from clearing a
                // newer one.
                if (mDialog == dialog) {
                    mDialog = null;
                }
                DialogInterface.OnDismissListener listener = mDismissListener;
                if (listener != null) {
                    listener.onDismiss(d);
                }
            }
        });
        // System UI flags are set on the decor view before show so the navigation bar stays hidden
        // while the dialog is up.
        if (mHideNavigationBar && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Stored before show so isShowing and dismissDialog see the dialog as soon as it appears.
        mDialog = dialog;
        dialog.show();
    }
}
