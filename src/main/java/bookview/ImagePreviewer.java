/*
 * Shows an image file in a pinch-zoom view laid over a parent layout, and removes it on a tap, the
 * back key, hide or dismiss. show decodes the file, adds the view so it fills the parent and
 * reports onImageViewShow; dismiss removes the view, clears the field and reports
 * onImageViewDismiss. Touch handling and the scaling state go to the current view, and each query
 * returns false when there is no view.
 */
package bookview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

public class ImagePreviewer {

    private final Activity mActivity;
    private final ViewGroup mParent;
    private final PinchImageView.onImageViewStateChangeListener mListener;
    private PinchImageView mImageView;

    public ImagePreviewer(Activity activity, ViewGroup parent, Rect from, PinchImageView.onImageViewStateChangeListener listener) {
        mActivity = activity;
        mParent = parent;
        mListener = listener;
    }

    public void show(LayoutCore core, String imagePath, String desc, boolean fullScreen, boolean animate) {
        // The whole file is decoded on the calling thread; a null path or an undecodable file
        // still shows the black view, just without an image.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        mImageView = new PinchImageView(mActivity);
        mImageView.setBackgroundColor(Color.BLACK);
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
        mImageView.setContentDescription(desc);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mParent.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onImageViewShow();
        }
    }

    public boolean isShowing() {
        return mImageView != null && mImageView.getParent() != null;
    }

    public boolean isScaling() {
        return mImageView != null && mImageView.isScaling();
    }

    public void setTouching(boolean touching) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        return mImageView != null && mImageView.handleTouch(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the image is attached.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    public void hide() {
        dismiss();
    }

    public void dismiss() {
        // Acts only while the view is attached, so repeated calls do nothing and the dismiss
        // listener fires once for each shown view.
        if (mImageView != null && mImageView.getParent() != null) {
            mParent.removeView(mImageView);
            mImageView = null;
            if (mListener != null) {
                mListener.onImageViewDismiss();
            }
        }
    }
}
