/*
 * Shows an ad in a top-anchored dialog whose window is 200dp tall and lets touches outside it
 * reach the screen below. The constructor builds the dialog around a PushRootView, and setContent
 * puts the ad view into that root. PushRootView takes every touch itself: an upward swipe steeper
 * than 45 degrees dismisses the dialog, and any other gesture clicks the child tagged
 * PUSH_AD_VIEW. Dismissing destroys the stored IAdView.
 */
package com.torbedor.iReader.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class AdPushDialog {


    public static class PushRootView extends FrameLayout {




        /**
         * Angle in degrees above the horizontal that a swipe must exceed to count as upward.
         */
        private final float angleThreshold = 45.0f;
        private float downX, downY;

        private TopScrollListener scrollListener;

        public PushRootView(@NonNull Context context) {
            this(context, null);
        }

        public PushRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PushRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setTopScrollListener(TopScrollListener listener) {
            this.scrollListener = listener;

        }

        /**
         * Returning true for every event routes all touches to onTouchEvent, so children never get
         * touches directly and the ad is reached only through performClick.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;

                // The angle is asin of the vertical offset over the straight-line distance. From
                // (100,300) to (120,200) the offsets are 20 and 100, the distance is about 102 and
                // the angle is about 79 degrees, so with endY above downY the listener fires. A
                // tap with no movement gives 0/0, a NaN that Math.round turns into 0, so it takes
                // the click branch.
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    float offsetX = Math.abs(endX - downX);
                    float offsetY = Math.abs(endY - downY);
                    double offset = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                    //计算出滑动的角度
                    double sinValue = offsetY / offset;
                    int circleAngle = Math.round((float) (Math.asin(sinValue) / Math.PI * 180));
                    double sinXvalue = offsetX / offset;
                    int circleAngleX = Math.round((float) (Math.asin(sinXvalue) / Math.PI * 180));

                    boolean isScrollTop = endY < downY && circleAngle > angleThreshold ? true : false;
                    if (isScrollTop) {
                        if (scrollListener != null) {
                            scrollListener.onScrollToTop();
                        }
                    } else {
                        // The view is looked up by tag anywhere under this root, so whatever
                        // setContent adds must carry that tag, or contain a view that does, for
                        // taps to reach it.
                        View view = findViewWithTag("PUSH_AD_VIEW");
                        if (view != null) {
                            view.performClick();
                        }
                    }

            }
            // Every action, including moves and cancels, is consumed.
            return true;
        }

        public interface TopScrollListener {
            void onScrollToTop();
        }
    }

    private IAdView adView;
    private Dialog dialog;
    private PushRootView rootView;

    public AdPushDialog(Context context) {
        // createRootView runs inside this chain and sets rootView before the dialog exists. Its
        // listener reads dialog only when a swipe happens, after this assignment.
        dialog = ZYDialog.newDialog(context)
                .setTheme(com.qq.e.R.style.DialogFullScreen)
                .setGravity(Gravity.TOP)
                .setTransparent(true)
                .setCanceledOnTouchOutside(false)
                .setRootView(createRootView(context))
                .setUseAnimation(true)
                .setAnimationId(R.style.Animation_pushAd)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adView != null) {
                    adView.onDestroy();
                }
            }
        });
        configureWindow(dialog.getWindow());
    }

    /**
     * Replaces whatever the root held. A view that is not an IAdView leaves any earlier adView in
     * place, and that earlier one is then destroyed on dismiss.
     */
    public void setContent(View view) {
        if (rootView != null) {
            rootView.removeAllViews();
            rootView.addView(view);
        }
        if (view instanceof IAdView) {
            adView = (IAdView) view;
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public View createRootView(Context context) {
        rootView = new PushRootView(context);
        rootView.setPadding(0, Util.getStatusBarHeight(), 0, 0);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        rootView.setTopScrollListener(new PushRootView.TopScrollListener() {
            @Override
            public void onScrollToTop() {
                dialog.dismiss();

            }
        });
        return rootView;
    }

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside the 200dp window pass to windows behind it. The
     * system UI visibility flags are copied from the current activity so the status bar looks the
     * same while the dialog is up.
     */
    public void configureWindow(Window window) {
        if (window == null || dialog == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int height = Util.dipToPixel2(200);
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        if (PluginRely.getCurrActivity() != null) {
            int flag = PluginRely.getCurrActivity().getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(flag);
        }
    }

    public void show() {
        // Calling show while the dialog is already showing does nothing.
        if (dialog != null && dialog.isShowing() == false) {
            dialog.show();
        }
    }
}
