/*
 * Shows text in a card on a full-size mask added to a parent FrameLayout, placing the card below
 * or above an anchor rectangle. show builds and attaches the views, and dismiss detaches them. The
 * back key goes through cancel, so the listener hears onCancel before onDismiss. A tap on the mask
 * outside the card closes the popup with only onDismiss. The popup counts as showing exactly while
 * the mask is attached to a parent.
 */
package reading;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import k8.BookContent;

public class TextPopup {

    private final Activity mActivity;
    private final FrameLayout mParent;
    private final Rect mAnchor;
    private FrameLayout mMask;
    private TextView mTextView;
    private TextPopupListener mListener;

    public TextPopup(Activity activity, BookContent book, FrameLayout parent, Rect anchor) {
        mActivity = activity;
        mParent = parent;
        // The anchor is copied, so later changes to the caller's Rect don't move the popup; a null
        // anchor becomes an empty rect at 0,0.
        mAnchor = anchor == null ? new Rect() : new Rect(anchor);
    }

    public void setListener(TextPopupListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mMask != null && mMask.getParent() != null;
    }

    public void show(String text) {
        // A second show while the popup is visible is ignored rather than stacking masks.
        if (mActivity == null || mParent == null || isShowing()) {
            return;
        }
        mMask = new FrameLayout(mActivity);
        mMask.setClickable(true);
        // Focus lets the mask receive the back key through its key listener.
        mMask.setFocusableInTouchMode(true);
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mMask.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back acts on key-up, and key-down is also consumed so the host doesn't handle
                // the same press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    cancel();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        ScrollView card = new ScrollView(mActivity);
        card.setBackgroundColor(0xF2FFFFFF);
        int pad = Util.dipToPixel2(mActivity, 12);
        card.setPadding(pad, pad, pad, pad);
        // Clickable so taps on the card are consumed and don't reach the mask, which would dismiss
        // the popup.
        card.setClickable(true);
        mTextView = new TextView(mActivity);
        mTextView.setTextColor(Color.DKGRAY);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTextView.setText(text == null ? "" : text);
        card.addView(mTextView);

        // Falls back to the screen height when the parent hasn't been laid out yet.
        int parentHeight = mParent.getHeight() > 0 ? mParent.getHeight() : mActivity.getResources().getDisplayMetrics().heightPixels;
        int maxHeight = parentHeight / 3;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        lp.leftMargin = lp.rightMargin = Util.dipToPixel2(mActivity, 16);
        // For example, a parent height of 1800 gives a threshold of 600: an anchor bottom of 1000
        // fits below (1600 < 1800), but an anchor bottom of 1300 does not, so the card goes above.
        boolean below = mAnchor.bottom + maxHeight < parentHeight;
        if (below) {
            lp.topMargin = mAnchor.bottom + Util.dipToPixel2(mActivity, 4);
        } else {
            lp.gravity = Gravity.BOTTOM;
            // The margin runs from the parent's bottom to 4dp above the anchor top, clamped at 0
            // when the anchor top lies below the parent's height.
            lp.bottomMargin = Math.max(0, parentHeight - mAnchor.top + Util.dipToPixel2(mActivity, 4));
        }
        card.setLayoutParams(lp);
        mMask.addView(card);
        mParent.addView(mMask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mMask.requestFocus();
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        mParent.removeView(mMask);
        mMask = null;
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    private void cancel() {
        if (mListener != null) {
            mListener.onCancel();
        }
        dismiss();
    }
}
