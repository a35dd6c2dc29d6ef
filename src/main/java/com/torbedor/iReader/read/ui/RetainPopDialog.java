/*
 * A dialog whose content is a 280 by 360 dp FrameLayout with a close icon in its top right corner.
 * Tapping the content reports onConfirm and tapping the icon reports onCancel, and each then
 * dismisses the dialog. Every dismissal reports onDismiss. The listener is read when a click
 * happens, so setDialogListener can be called after construction.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.read.ui.bean.RetainPopBean;
import com.torbedor.iReader.tools.Util;

public class RetainPopDialog extends Dialog {

    public interface RetainDialogListener {
        void onConfirm(RetainPopDialog dialog);

        void onCancel(RetainPopDialog dialog);

        void onDismiss();
    }

    private final RetainPopBean mBean;
    private final FrameLayout mContent;
    private RetainDialogListener mListener;

    public RetainPopDialog(Activity activity, RetainPopBean bean) {
        super(activity);
        mBean = bean;
        mContent = new FrameLayout(activity);
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirm(RetainPopDialog.this);
                }
                // dismiss runs after onConfirm, so the listener sees onConfirm before onDismiss;
                // the cancel handler below keeps the same order.
                dismiss();
            }
        });
        ImageView closeView = new ImageView(activity);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel(RetainPopDialog.this);
                }
                dismiss();
            }
        });
        // The close icon is a 30 dp square child of the content. It consumes its own clicks, so
        // tapping it cancels without also confirming.
        int closeSize = Util.dipToPixel2(30);
        mContent.addView(closeView, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
        setContentView(mContent, new FrameLayout.LayoutParams(Util.dipToPixel2(280), Util.dipToPixel2(360)));
        // Back presses and outside taps dismiss the dialog too, so onDismiss can arrive without
        // onConfirm or onCancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    public RetainPopBean getBean() {
        return mBean;
    }

    public void setType(int type) {
    }

    public void setDialogListener(RetainDialogListener listener) {
        mListener = listener;
    }

    public void setBackground(Drawable drawable) {
        mContent.setBackground(drawable);
    }
}
