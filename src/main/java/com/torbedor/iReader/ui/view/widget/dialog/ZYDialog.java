/*
 * Dialog subclass normally built through its Builder. The Builder gathers window options (gravity,
 * size, offsets, dim, format, animation, background) plus a root view or a content view to wrap,
 * and create applies them all in one pass. Key events go to an optional OnZYKeyListener before
 * normal dispatch. After the content view is set, create walks the view tree and wires each
 * AdapterView tagged through setTagOnZYItemClick to the dialog's OnZYItemClickListener, so the tag
 * must be set before create.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;

public class ZYDialog extends Dialog {

    /**
     * Copied from the Builder in create and consulted first by dispatchKeyEvent.
     */
    public OnZYKeyListener mOnZYKeyListener;
    /**
     * Read at click time by the listeners bindItemClicks installs, so replacing it later still
     * takes effect.
     */
    public OnZYItemClickListener mOnZYItemClickListener;
    /**
     * Set by create to either the caller's root view or the FrameLayout that wraps the content.
     */
    public View mRootView;

    public ZYDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public View getRootView() {
        return mRootView;
    }

    public static void setTagOnZYClick(View view) {
        view.setTag(R.id.zydialog_tag_click, Boolean.TRUE);
    }

    /**
     * Marks a list so that bindItemClicks forwards its item clicks; it has to be called before
     * Builder.create.
     */
    public static void setTagOnZYItemClick(AdapterView<?> view) {
        view.setTag(R.id.zydialog_tag_item_click, Boolean.TRUE);
    }

    /**
     * Walks the tree depth first. A tagged AdapterView gets a forwarding listener that replaces
     * any item listener it already had. An untagged AdapterView is not searched, since its
     * children are adapter rows. Any other ViewGroup is searched child by child.
     */
    public void bindItemClicks(View view) {
        if (view instanceof AdapterView && view.getTag(R.id.zydialog_tag_item_click) != null) {
            ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (mOnZYItemClickListener != null) {
                        mOnZYItemClickListener.onItemClick(ZYDialog.this, parent, itemView, position, id);
                    }
                }
            });
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindItemClicks(group.getChildAt(i));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true return skips super, so the Dialog's own back-key cancel never sees that event.
        if (mOnZYKeyListener != null && mOnZYKeyListener.onKeyCallback(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Defaults: centred, cancelable by back and by outside touch, wrap-content height, animation
     * allowed, theme dim left as it is.
     */
    public static class Builder {
        public Context mContext;
        public int mTheme;
        public int mGravity = Gravity.CENTER;
        public int mWindowFormat;
        /**
         * Negative leaves the theme's dim alone, 0 clears the dim flag, and a positive value sets
         * the amount and adds the flag.
         */
        public float mDimAmount = -1f;
        public View mRootView;
        /**
         * Used only when mRootView is null; it is then wrapped in a FrameLayout.
         */
        public View mContent;
        public int mBackgroundResId;
        public int mAnimationId;
        public boolean mUseAnimation = true;
        public boolean mTransparent;
        public boolean mCancelable = true;
        public boolean mCanceledOnTouchOutside = true;
        /**
         * MIN_VALUE means unset; create then picks the width from the vertical gravity.
         */
        public int mWindowWidth = Integer.MIN_VALUE;
        public int mWindowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int mOffsetX;
        public int mOffsetY;
        public OnZYKeyListener mOnZYKeyListener;
        public OnZYItemClickListener mOnZYItemClickListener;
        public DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setWindowFormat(int format) {
            mWindowFormat = format;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            mDimAmount = dimAmount;
            return this;
        }

        public Builder setRootView(View view) {
            mRootView = view;
            return this;
        }

        public Builder setContent(View view) {
            mContent = view;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            mBackgroundResId = resId;
            return this;
        }

        public Builder setAnimationId(int animationStyle) {
            mAnimationId = animationStyle;
            return this;
        }

        public Builder setUseAnimation(boolean useAnimation) {
            mUseAnimation = useAnimation;
            return this;
        }

        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWindowWidth = width;
            return this;
        }

        public Builder setWindowHeight(int height) {
            mWindowHeight = height;
            return this;
        }

        public Builder setOffsetX(int x) {
            mOffsetX = x;
            return this;
        }

        public Builder setOffsetY(int y) {
            mOffsetY = y;
            return this;
        }

        public Builder setOnZYKeyCallbackListener(OnZYKeyListener listener) {
            mOnZYKeyListener = listener;
            return this;
        }

        public Builder setOnZYItemClickListener(OnZYItemClickListener listener) {
            mOnZYItemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public ZYDialog create() {
            // A theme of 0 falls back to the platform Theme_Dialog.
            ZYDialog dialog = new ZYDialog(mContext, mTheme != 0 ? mTheme : android.R.style.Theme_Dialog);
            // Android requires window features before setContentView, so this must come first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = mRootView;
            // Without a root view, a FrameLayout wraps the content and takes the optional
            // background resource.
            if (root == null) {
                FrameLayout frame = new FrameLayout(mContext);
                if (mBackgroundResId != 0) {
                    frame.setBackgroundResource(mBackgroundResId);
                }
                if (mContent != null) {
                    // Detached from any old parent so the same view can be passed to more than one
                    // dialog.
                    if (mContent.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mContent.getParent()).removeView(mContent);
                    }
                    frame.addView(mContent);
                }
                root = frame;
            } else if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            dialog.setContentView(root);
            dialog.mRootView = root;
            Window window = dialog.getWindow();
            if (window != null) {
                // The window is cleared whenever the caller supplied a root view, so that root's
                // own background and corners show. The FrameLayout path keeps the theme background
                // unless mTransparent is set.
                if (mTransparent || mRootView != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                if (mWindowFormat != 0) {
                    window.setFormat(mWindowFormat);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = mGravity;
                params.x = mOffsetX;
                params.y = mOffsetY;
                // For example, BOTTOM | CENTER_HORIZONTAL masks to BOTTOM, so with no width set
                // the window gets MATCH_PARENT.
                int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
                // A dialog docked to the top or bottom edge spans the screen unless a width is set.
                params.width = mWindowWidth != Integer.MIN_VALUE ? mWindowWidth
                        : (vertical == Gravity.BOTTOM || vertical == Gravity.TOP) ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = mWindowHeight;
                if (mDimAmount >= 0) {
                    params.dimAmount = mDimAmount;
                    if (mDimAmount > 0) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                }
                // A custom animation style applies only when animation is allowed and an id was
                // set; otherwise the theme's own animation stays.
                if (mUseAnimation && mAnimationId != 0) {
                    params.windowAnimations = mAnimationId;
                }
                window.setAttributes(params);
            }
            dialog.setCancelable(mCancelable);
            // Outside-touch cancel needs cancelable as well, so setCancelable(false) with outside
            // touch true still gives false.
            dialog.setCanceledOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
            dialog.mOnZYKeyListener = mOnZYKeyListener;
            dialog.mOnZYItemClickListener = mOnZYItemClickListener;
            if (mOnDismissListener != null) {
                dialog.setOnDismissListener(mOnDismissListener);
            }
            // Runs on the final root, so tagged lists inside either kind of root get forwarding.
            dialog.bindItemClicks(root);
            return dialog;
        }
    }
}
