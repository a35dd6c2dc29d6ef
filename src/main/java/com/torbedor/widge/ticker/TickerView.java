/*
 * TextView that animates a change of numeric text by counting from the shown number to the new one
 * over 600 ms. If either the current text or the new text fails to parse as a double, the new text
 * is set directly. Intermediate frames show as many decimals as the target string has.
 */
package com.torbedor.widge.ticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TickerView extends TextView {
    public static final long ANIMATION_DURATION = 600;

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text, boolean animate) {
        if (!animate) {
            setText(text);
            return;
        }
        updateText(text);
    }

    public void updateText(final String text) {
        double from;
        final double to;
        try {
            from = Double.parseDouble(getText().toString());
            to = Double.parseDouble(text);
        } catch (Exception e) {
            setText(text);
            return;
        }
        // The decimal count is taken from the target string: "12.50" has length 5 and a dot at
        // index 2, so 5 - 2 - 1 = 2 decimals; "7" gives 0.
        final int scale = text.contains(".") ? text.length() - text.indexOf('.') - 1 : 0;
        // Both values are narrowed to float for ofFloat, so intermediate frames of long or very
        // precise numbers carry fewer digits than the target.
        ValueAnimator animator = ValueAnimator.ofFloat((float) from, (float) to);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On the last frame the caller's exact string is written, so the final text
                // matches the input rather than a float-formatted value.
                if (animation.getAnimatedFraction() >= 1f) {
                    setText(text);
                } else {
                    setText(String.format("%." + scale + "f", (Float) animation.getAnimatedValue()));
                }
            }
        });
        animator.start();
    }
}
