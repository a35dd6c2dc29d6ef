/*
 * Draws a row of five-pointed stars, filled up to a score and dimmed after it. setScore stores the
 * star count and the clamped score, then asks for a redraw. onMeasure sizes the row from the
 * count. onDraw spreads the stars over the width the view actually gets and draws each one through
 * drawStar, reusing one Path and one Paint.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.tools.Util;

public class StarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float max = 5f;
    private float score;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(float max, int score) {
        this.max = max;
        // Clamps the score into 0..max: with max 5, a score of 7 becomes 5 and -2 becomes 0.
        this.score = Math.max(0, Math.min(score, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Util.dipToPixel2(14);
        // The desired width is max star sizes plus a fixed gap between each pair, so max 5 gives 5
        // sizes plus 4 gaps. The height is one star size.
        setMeasuredDimension(resolveSize((int) (size * max + Util.dipToPixel2(2) * (max - 1)), widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = (int) max;
        if (count <= 0) {
            return;
        }
        float size = getHeight();
        // The width left over after the stars is shared out over count - 1 gaps. A single star
        // gets no gap, which also avoids dividing by zero.
        float gap = count > 1 ? (getWidth() - size * count) / (count - 1) : 0;
        for (int i = 0; i < count; i++) {
            // A star is filled when its index is below the score, so a score of 3 fills stars 0, 1
            // and 2.
            paint.setColor(i < score ? 0xFFFFB400 : 0x33000000);
            drawStar(canvas, i * (size + gap) + size / 2, size / 2, size / 2);
        }
    }

    private void drawStar(Canvas canvas, float cx, float cy, float r) {
        path.reset();
        // The ten points alternate between the outer radius and 0.45 of it, 36 degrees apart,
        // starting straight up. The sine is subtracted because canvas y grows downward.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : r * 0.45f;
            float x = (float) (cx + radius * Math.cos(angle));
            float y = (float) (cy - radius * Math.sin(angle));
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
