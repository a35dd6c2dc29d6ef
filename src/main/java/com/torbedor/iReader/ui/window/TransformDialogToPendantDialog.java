package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torbedor.iReader.ui.fetcher.FloatWindowItem;

public class TransformDialogToPendantDialog extends Dialog {
    private ITransformDialogDismiss mSelfDismissListener;
    private int[] mTargetLocation;
    private boolean mHasDoDismiss;

    public TransformDialogToPendantDialog(Activity activity, Bitmap bitmap, FloatWindowItem item) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnim(true);
            }
        });
        setContentView(image);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setSelfDismissListener(ITransformDialogDismiss listener) {
        mSelfDismissListener = listener;
    }

    public void setTargetLocation(int[] targetLocation) {
        mTargetLocation = targetLocation;
    }

    public boolean isHasDoDismiss() {
        return mHasDoDismiss;
    }

    public void dismissWithAnim(boolean needAnim) {
        if (mHasDoDismiss) {
            return;
        }
        mHasDoDismiss = true;
        if (mSelfDismissListener != null) {
            mSelfDismissListener.beforeDismiss(needAnim);
        }
        View content = getWindow() == null ? null : getWindow().getDecorView();
        if (!needAnim || content == null || mTargetLocation == null) {
            dismiss();
            return;
        }
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        content.animate().scaleX(0.1f).scaleY(0.1f)
                .translationX(mTargetLocation[0] - location[0] - content.getWidth() / 2f)
                .translationY(mTargetLocation[1] - location[1] - content.getHeight() / 2f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
    }
}
