/*
 * Shows a task-completion popup that pops in, holds, then shrinks away, and reports that cycle to
 * an optional listener. Construction inflates the layout and caches its child views. Callers fill
 * in the title, gold amount and task name, then call playShowAnimation. The show set fades and
 * scales the wrapper from 0 to 1 while the gold frame animation starts and onShowStart fires; when
 * it ends, a delayed post starts the reverse hide set, whose end fires onHideEnd. Animators are
 * built lazily on first use and kept in fields, so later calls replay the same objects.
 */
package app.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalio.tasklibrary.R;

public class FinishTaskView extends RelativeLayout {

    public TextView titleText;
    public ImageView goldImage;
    public TextView goldText;
    public TextView taskText;
    public View wrapperView;

    /**
     * The show and hide animators stay null until the first play call creates them; each targets
     * wrapperView, so the layout must already be inflated.
     */
    public ObjectAnimator showAlphaAnimator;
    public ObjectAnimator showScaleXAnimator;
    public ObjectAnimator showScaleYAnimator;
    public AnimatorSet showAnimatorSet;

    public ObjectAnimator hideAlphaAnimator;
    public ObjectAnimator hideScaleXAnimator;
    public ObjectAnimator hideScaleYAnimator;
    public AnimatorSet hideAnimatorSet;

    /**
     * May stay null; every callback checks it before calling it.
     */
    public AnimationListener listener;

    public FinishTaskView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Inflation happens here, so all view fields are set before any setter or animation call can
     * reach them.
     */
    public FinishTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        inflateViews(context);
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the format argument of the gold string resource with num, so 50 is placed wherever
     * that resource's placeholder sits.
     */
    public void setGoldNum(int num) {
        String text = getResources().getString(R.string.finish_task_gold, num);
        goldText.setText(text);
    }

    public void setTaskName(String taskName) {
        String text = getResources().getString(R.string.finish_task_name, taskName);
        taskText.setText(text);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The cast assumes the drawable set in inflateViews is an AnimationDrawable; any other
     * drawable would throw ClassCastException here.
     */
    private void startGoldAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) goldImage.getDrawable();
        animationDrawable.start();
    }

    public void playShowAnimation() {

        if (showAlphaAnimator == null) {
            showAlphaAnimator = ObjectAnimator.ofFloat(wrapperView, "alpha", 0, 1);
            showAlphaAnimator.setDuration(300);
        }
        if (showScaleXAnimator == null) {
            showScaleXAnimator = ObjectAnimator.ofFloat(wrapperView, "scaleX", 0, 1);
            showScaleXAnimator.setDuration(300);
        }
        if (showScaleYAnimator == null) {
            showScaleYAnimator = ObjectAnimator.ofFloat(wrapperView, "scaleY", 0, 1);
            showScaleYAnimator.setDuration(300);
        }
        // Built only once, so a second call reuses the same set, listener and timings instead of
        // stacking another listener.
        if (showAnimatorSet == null) {
            showAnimatorSet = new AnimatorSet();
            showAnimatorSet.playTogether(showAlphaAnimator, showScaleXAnimator, showScaleYAnimator);
            showAnimatorSet.setInterpolator(new LinearInterpolator());
            // The set's 300 ms duration overrides each child's, so all three properties run
            // together, linearly from 0 to 1 over 300 ms.
            showAnimatorSet.setDuration(300);
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The gold frames start together with the pop-in rather than after it.
                    FinishTaskView.triggerGoldAnimation(FinishTaskView.this);
                    if (FinishTaskView.getListener(FinishTaskView.this) != null) {
                        FinishTaskView.getListener(FinishTaskView.this).onShowStart();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // keep the view visible for a while, then hide it
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The hide set also has a 1330 ms start delay, so the shrink begins
                            // about 1330 + 1330 = 2660 ms after the show ends.
                            FinishTaskView.startHideAnimation(FinishTaskView.this);
                        }
                    }, 1330);
                }

            });
        }
        showAnimatorSet.start();
    }

    /**
     * These static forwarders let the anonymous listeners reach this instance; each one just calls
     * through on the given view.
     */
    public static void startHideAnimation(FinishTaskView view) {
        view.playHideAnimation();
    }

    public static AnimationListener getListener(FinishTaskView view) {
        return view.listener;
    }

    public static void triggerGoldAnimation(FinishTaskView view) {
        view.startGoldAnimation();
    }

    /**
     * Mirrors playShowAnimation with values running from 1 to 0 and no start callback; within this
     * class it is reached only from the delayed post after the show ends.
     */
    private void playHideAnimation() {

        if (hideAlphaAnimator == null) {
            hideAlphaAnimator = ObjectAnimator.ofFloat(wrapperView, "alpha", 1, 0);
            hideAlphaAnimator.setDuration(300);
        }
        if (hideScaleXAnimator == null) {
            hideScaleXAnimator = ObjectAnimator.ofFloat(wrapperView, "scaleX", 1, 0);
            hideScaleXAnimator.setDuration(300);
        }
        if (hideScaleYAnimator == null) {
            hideScaleYAnimator = ObjectAnimator.ofFloat(wrapperView, "scaleY", 1, 0);
            hideScaleYAnimator.setDuration(300);
        }
        if (hideAnimatorSet == null) {
            hideAnimatorSet = new AnimatorSet();
            hideAnimatorSet.playTogether(hideAlphaAnimator, hideScaleXAnimator, hideScaleYAnimator);
            hideAnimatorSet.setInterpolator(new LinearInterpolator());
            hideAnimatorSet.setDuration(300);
            hideAnimatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Fires once the wrapper has reached alpha 0 and scale 0; this class never
                    // removes or hides the view itself.
                    if (FinishTaskView.getListener(FinishTaskView.this) != null) {
                        FinishTaskView.getListener(FinishTaskView.this).onHideEnd();
                    }
                }

            });
            hideAnimatorSet.setStartDelay(1330);
        }
        hideAnimatorSet.start();
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this RelativeLayout and
        // returns this, so findViewById searches the new children.
        View parent = inflater.inflate(R.layout.finish_task_view, this);
        wrapperView = parent.findViewById(R.id.finish_task_wrapper);
        goldImage = parent.findViewById(R.id.gold_image_view);
        // Sets the frame animation that startGoldAnimation later casts and starts.
        goldImage.setImageResource(R.drawable.finish_task_gold_anim);
        goldText = parent.findViewById(R.id.gold_text_view);
        titleText = parent.findViewById(R.id.title_text_view);
        taskText = parent.findViewById(R.id.task_text_view);
    }

    /**
     * Callbacks at the two edges of the cycle: when the pop-in starts and after the shrink
     * finishes.
     */
    public interface AnimationListener {
        void onShowStart();
        void onHideEnd();
    }
}
