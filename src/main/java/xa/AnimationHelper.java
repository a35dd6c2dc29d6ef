/*
 * Static helpers that start animations on a view. alpha, translate and startScale build a view
 * Animation and go through start, which sets the duration, fill-after and listener. Such
 * animations change only how the view is drawn, not its properties. animateAlphaTranslate instead
 * runs ObjectAnimators together, so the view's real alpha and translationY values change and stay
 * changed.
 */
package xa;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
                             Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(fromAlpha, toAlpha), duration, fillAfter, listener);
    }

    public static void translate(View view, int fromXType, float fromXValue, int toXType, float toXValue,
                                 int fromYType, float fromYValue, int toYType, float toYValue, long duration,
                                 Animation.AnimationListener listener) {
        // Translate always passes fillAfter false, so the view snaps back to where it was drawn
        // before once the animation ends.
        start(view, new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
                toYType, toYValue), duration, false, listener);
    }

    public static void startScale(View view, float fromX, float toX, float fromY, float toY, long duration,
                                  boolean fillAfter, Animation.AnimationListener listener) {
        // The pivot is the view's own center (0.5 of its width and height), so scaling from 1 to 0
        // shrinks toward the middle.
        start(view, new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f), duration, fillAfter, listener);
    }

    /**
     * The int fromY and toY are pixel offsets, widened to float for translationY. A null listener
     * is simply not attached.
     */
    public static void animateAlphaTranslate(View view, float fromAlpha, float toAlpha, int fromY, int toY,
                                             int duration, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    private static void start(View view, Animation animation, long duration, boolean fillAfter,
                              Animation.AnimationListener listener) {
        // A null view is ignored, and the animation and its listener are dropped without starting.
        if (view == null) {
            return;
        }
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
