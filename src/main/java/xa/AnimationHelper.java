package xa;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 书架上常用的视图动画：淡入淡出、平移、缩放
 */
public class AnimationHelper {

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration, boolean fillAfter,
                             Animation.AnimationListener listener) {
        start(view, new AlphaAnimation(fromAlpha, toAlpha), duration, fillAfter, listener);
    }

    /**
     * 参数同 TranslateAnimation（类型、值成对给出），不停在终点
     */
    public static void translate(View view, int fromXType, float fromXValue, int toXType, float toXValue,
                                 int fromYType, float fromYValue, int toYType, float toYValue, long duration,
                                 Animation.AnimationListener listener) {
        start(view, new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
                toYType, toYValue), duration, false, listener);
    }

    /**
     * 以视图中心为轴缩放
     */
    public static void startScale(View view, float fromX, float toX, float fromY, float toY, long duration,
                                  boolean fillAfter, Animation.AnimationListener listener) {
        start(view, new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f), duration, fillAfter, listener);
    }

    private static void start(View view, Animation animation, long duration, boolean fillAfter,
                              Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
