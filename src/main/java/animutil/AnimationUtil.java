/*
 * Static helpers that start view animations. Each public method builds a translate, scale, alpha
 * or combined animation and hands it to start. start applies the duration, the fill-after flag and
 * the optional listener, then starts the animation on the view. Only the drawing moves, scales or
 * fades; the view's layout position and touch area stay where they were.
 */
package animutil;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    private static void start(View view, Animation animation, long duration, boolean fillAfter, Animation.AnimationListener listener) {
        // A null view starts nothing, so the listener never hears a start or an end.
        if (view == null) {
            return;
        }
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    public static void translate(View view, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
                                 float fromYValue, int toYType, float toYValue, long duration, Animation.AnimationListener listener) {
        start(view, new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue),
                duration, false, listener);
    }

    public static void translateIn(View view, int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
                                   float fromYValue, int toYType, float toYValue, long duration, Animation.AnimationListener listener) {
        // Same as translate, except the end state is kept after the animation finishes instead of
        // snapping back.
        start(view, new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue),
                duration, true, listener);
    }

    public static void translateY(View view, float fromY, float toY, int duration, boolean fillAfter, Animation.AnimationListener listener) {
        // The four-argument constructor takes absolute pixel offsets, so X stays at 0 and only Y
        // moves from fromY to toY.
        start(view, new TranslateAnimation(0, 0, fromY, toY), duration, fillAfter, listener);
    }

    public static void scale(View view, float fromX, float toX, float fromY, float toY, long duration, boolean fillAfter,
                             Animation.AnimationListener listener) {
        // The pivot sits at half the view's width and height, so the view grows or shrinks around
        // its center.
        start(view, new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f),
                duration, fillAfter, listener);
    }

    public static void scaleIn(View view, float from, float to, long duration, boolean fillAfter, Animation.AnimationListener listener) {
        scale(view, from, to, from, to, duration, fillAfter, listener);
    }

    public static void fadeIn(View view, float fromAlpha, float toAlpha, float fromScale, float toScale, long duration,
                              boolean fillAfter, Animation.AnimationListener listener) {
        // The true flag makes both parts share the set's interpolator, and start sets the duration
        // on the set, so alpha and scale run together. For example, alpha 0 to 1 with scale 0.8 to
        // 1 over 300 ms fades the view in while it grows to full size.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        start(view, set, duration, fillAfter, listener);
    }

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter, Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(fromAlpha, toAlpha), duration, fillAfter, listener);
    }
}
