/*
 * Shows a text bar along the bottom of a full-size mask in a parent FrameLayout and removes it on
 * any tap, or on the back key when the host forwards it through onKeyDown. show replaces any bar
 * already shown, and dismiss detaches the mask and clears it. The Listener hears onShow and
 * onDismiss around these steps.
 */
package readpanel;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import k8.BookContent;

public class BookSession {

    public interface Listener {
        void onShow();

        void onDismiss();
    }

    private final Activity mActivity;
    private final FrameLayout mParent;
    private FrameLayout mMask;
    private Listener mListener;

    public BookSession(Activity activity, FrameLayout parent, BookContent book) {
        mActivity = activity;
        mParent = parent;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void show(String text) {
        if (mActivity == null || mParent == null) {
            return;
        }
        // Replacing a bar fires onDismiss for the old one before onShow for the new one.
        if (isRunning()) {
            dismiss();
        }
        mMask = new FrameLayout(mActivity);
        mMask.setClickable(true);
        // The bar itself isn't clickable, so a tap anywhere, on the bar or off it, reaches the
        // mask and dismisses.
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView bar = new TextView(mActivity);
        bar.setBackgroundColor(0xE6333333);
        bar.setTextColor(Color.WHITE);
        bar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bar.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel(mActivity, 16);
        bar.setPadding(pad, pad, pad, pad);
        bar.setText(text == null ? "" : text);
        mMask.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mParent.addView(mMask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public boolean isRunning() {
        return mMask != null && mMask.getParent() != null;
    }

    public void dismiss() {
        if (!isRunning()) {
            return;
        }
        mParent.removeView(mMask);
        mMask = null;
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Hosts pass key events here; back is consumed only while a bar is attached, and otherwise
     * false lets the host handle the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isRunning()) {
            dismiss();
            return true;
        }
        return false;
    }
}
