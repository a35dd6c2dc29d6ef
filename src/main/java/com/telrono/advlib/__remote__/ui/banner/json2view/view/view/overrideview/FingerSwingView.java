/*
 * Draws an animated tap hint: two circular ripple views stacked under a hand image, with the hand
 * rocking and one ripple pulsing forever on a 1.2 s cycle. The constructors build nothing.
 * setAdsObject stores the ad and calls init, which creates and adds the child views and starts the
 * animation. The view keeps touches from its children without consuming them. On detach it cancels
 * the animation and drops the ad reference.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.qma.qm.DensityUtils;
import com.telrono.advlib.__remote__.ui.incite.qmb.RippleView;

import imageloader.ImageLoader;

import java.util.Observer;

public class FingerSwingView extends FrameLayout {

    private static final String TAG = "FingerSwingView";

    private AdsObject adsObject;

    private AnimatorSet circleFingerAnimatorSet;

    private RippleView bolang1;

    private RippleView bolang2;

    private ImageView fingerImage;

    private Observer observer;

    public FingerSwingView(@NonNull Context context) {
        super(context);
    }

    public FingerSwingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every setAdsObject call and adds new children each time. Later-added views draw on
     * top, so bolang2 sits at the bottom, bolang1 above it and the finger image last. The finger
     * is offset 12 dp right and 2 dp down from the ripples' top-left corner.
     */
    private void init() {

        Context context = getContext();

        bolang1 = new RippleView(getContext());
        bolang2 = new RippleView(getContext());
        // bolang1 / bolang2 layoutParams
        LayoutParams bl1 =
                new LayoutParams(DensityUtils.dp2px(context, 30),
                        DensityUtils.dp2px(context, 30));
        LayoutParams bl2 =
                new LayoutParams(DensityUtils.dp2px(context, 30),
                        DensityUtils.dp2px(context, 30));


        // fingerImage
        fingerImage = new ImageView(getContext());
        // set fingerImage layoutParams
        LayoutParams finger =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ImageLoader.getInstance().load("https://cdn.adsdk.example/nsdk/res/imgstatic/icon_install_finger.png").into(fingerImage);

        finger.leftMargin = DensityUtils.dp2px(getContext(), 12);
        finger.topMargin = DensityUtils.dp2px(getContext(), 2);

        // add bolang2
        addView(bolang2, bl2);
        // add bolang1
        addView(bolang1, bl1);
        // add fingerImage
        addView(fingerImage, finger);

        startAnimation();

    }


    private void startAnimation() {

        // The set is built once and reused. Later calls only restart it, with the target views
        // captured the first time.
        if (circleFingerAnimatorSet == null) {

            // bolang2 is never animated. It stays a fixed 30% size, 45% opaque ring behind the
            // pulsing one.
            bolang2.setScaleX(0.3f);
            bolang2.setScaleY(0.3f);
            bolang2.setAlpha(0.45f);

            circleFingerAnimatorSet = new AnimatorSet();
            // scaleX
            ObjectAnimator bolang_v2_scale_x_anim =
                    ObjectAnimator.ofFloat(bolang1, "scaleX", 0.3f, 1f);
            bolang_v2_scale_x_anim.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator bolang_v2_scale_y_anim =
                    ObjectAnimator.ofFloat(bolang1, "scaleY", 0.3f, 1f);
            bolang_v2_scale_y_anim.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator bolang2_alpha_anim =
                    ObjectAnimator.ofFloat(bolang1, "alpha", 0.80f, 0.2f);
            bolang2_alpha_anim.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator finger_roate_anim =
                    ObjectAnimator.ofFloat(fingerImage, "rotation", 0f, -45f, 0f);
            finger_roate_anim.setRepeatCount(ValueAnimator.INFINITE);
            // Setting the duration on the set applies 1200 ms to each child. In one cycle bolang1
            // grows from 30% to full size while fading from 0.8 to 0.2 opacity, and the finger
            // tips to -45 degrees and back.
            circleFingerAnimatorSet.setDuration(1200);
            circleFingerAnimatorSet.playTogether(bolang_v2_scale_x_anim,
                    bolang_v2_scale_y_anim, bolang2_alpha_anim, finger_roate_anim);
        }

        circleFingerAnimatorSet.start();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Intercepting every event keeps touches from reaching the ripples or the image. Because
     * onTouchEvent returns false, the event falls back to the parent, so taps on the hint act as
     * taps on whatever lies beneath.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Cancelling here stops the infinitely repeating animators, which would otherwise keep running
     * after the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (circleFingerAnimatorSet != null) {
            circleFingerAnimatorSet.cancel();
        }
        this.adsObject = null;
    }

    public void setAdsObject(AdsObject adsObject) {
        this.adsObject = adsObject;
        init();
    }

}
