/*
 * Draws a speed picker on a canvas: points joined by a line, a label under each point and the
 * chosen speed's text in bold above. setSpeeds, setPointRadius, setTextSize and setColor must be
 * called before the first size change, because onSizeChanged divides the width among the points
 * and caches every x position. dispatchTouchEvent decides whether a gesture is a tap or a drag
 * before onTouchEvent handles it. A tap selects the point whose column contains it, and a drag
 * moves a separate indicator that snaps to the nearest point on release. Selection animates the
 * indicator with a ValueAnimator and reports the index and Speed to OnSpeedSelectedListener.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 播放器-选择语音播放速度
 */
public class PlayerSelectSpeedView extends View {
    //点的颜色
    private int normalColor;
    //选中点的颜色
    private int selectedColor;
    //绘图工具
    private Paint paint;
    //管理所有点的数据
    private Speed[] speeds;
    //选中项
    private int selectedIndex;

    //item圆的y坐标
    private float centerY;

        /**
         * Vertical gap between the selected-text baseline and the top of the largest point circle.
         */
        private int textGap;
    //item文本的基线
    private int textBaseline;
    //item文本的大小
    private int textSize;
    //选中的项的文本的y坐标
    private int selectedTextY;
    /**
     * Set by setSpeeds; onSizeChanged divides by speedCount - 1, so it needs at least two speeds.
     */
    private int speedCount;
    //文本颜色
    private int textColor;
    //item圆的半径
    private float pointRadius;
    //选中的item 圆的半径
    private float selectedRadius;
    //item的宽度(相邻两个圆间的距离)
    private float itemWidth;
    //指示器
    private Speed indicator;
    /**
     * Built once on first use and reused; listeners are replaced before each run.
     */
    private ValueAnimator animator;
    private static final int MAX_ANIMATION_DURATION = 400;
    private OnSpeedSelectedListener listener;
    //是否正在拖动进度条
    private boolean dragging;
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////滑动和点击逻辑的处理
    //滑动偏移量
    private float offset;
    /**
     * X of the previous move event; dragIndicator receives the difference from it.
     */
    private float lastX;
    private float downX;
    private float downY;
    /**
     * Set by dispatchTouchEvent once the finger travels touchSlop from downX/downY; it decides
     * between tap and drag on release.
     */
    private boolean moved;
    private int touchSlop;


    public PlayerSelectSpeedView(Context context) {
        this(context, null);
    }

    public PlayerSelectSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSelectSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textColor = getResources().getColor(R.color.item_h2_text_color);
        textGap = Util.dipToPixel(context, 20);
    }

    /**
     * 正在拖动进度条
     */
    private void dragIndicator(float deltaX) {
        dragging = true;
        if (indicator == null) {
            indicator = new Speed();
            // The first drag step starts from the selected point.
            indicator.position = speeds[selectedIndex].position;
        }
        float curX = indicator.position;
        float newX = curX + deltaX;

        float startX = speeds[0].position;
        float endX = speeds[speedCount - 1].position;
        // Clamps the indicator to the span between the first and last points.
        if (newX < startX) {
            newX = startX;
        } else if (newX > endX) {
            newX = endX;
        }
        indicator.position = newX;

        float part = pointRadius * 2 + itemWidth;
        // Fraction of the way from one point to the next. Taking part = 145, startX = 10 and newX
        // = 82.5 gives (72.5 % 145) / 145 = 0.5. animateIndicator starts from this value.
        offset = ((newX - startX) % part) / (part);
        syncIndicatorText();
        layoutIndicatorText();
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAtPoint(float x, float y) {
        RectF rectF = new RectF();
        float top = getPaddingTop();
        float bottom = getHeight();
        boolean result;
        int index = 0;
        for (Speed s : speeds) {
            float p = s.position;
            // Each point owns a column itemWidth wide centred on it, from the top padding down to
            // the bottom edge. A tap between columns, in the band the circles cover, selects
            // nothing.
            rectF.set(p - itemWidth * 0.5f, top, p + itemWidth * 0.5f, bottom);
            result = rectF.contains(x, y);
            if (result) {
                selectItemAndNotify(index);
                break;
            }
            index++;
        }
    }

    /**
     * 抬起的时候 获取指示单的位置对应选中的语速
     */
    private void snapToNearest() {
        if (indicator == null) {
            return;
        }
        // Adding 0.5 before truncating rounds to the nearest point. With start 10, part 145 and
        // the indicator at 230: 220 / 145 = 1.52, plus 0.5 gives 2.02, so index 2. selectItem
        // ignores any result out of range.
        int selected = (int) ((indicator.position - speeds[0].position) / (pointRadius * 2 + itemWidth) + 0.5f);
        selectItemAndNotify(selected);
    }

    /**
     * 绘制所有的点
     */
    private void drawPoints(Canvas canvas) {
        int index = 0;
        float radius;
        for (Speed s : speeds) {
            // While dragging, every point is drawn normal size, because onDraw draws the moving
            // indicator circle instead.
            if (selectedIndex == index && !dragging) {
                paint.setColor(selectedColor);
                radius = selectedRadius;
            } else {
                paint.setColor(normalColor);
                radius = pointRadius;
            }
            canvas.drawCircle(s.position, centerY, radius, paint);
            index++;
        }
    }

    private void drawLines(Canvas canvas) {
        paint.setColor(normalColor);
        float startX;
        float stopX;
        for (int i = 0; i < speedCount - 1; i++) {
            // Each segment starts 1 px inside the right edge of one circle and runs 2 px past the
            // gap, so it overlaps both circles and leaves no visible seam.
            startX = speeds[i].position + pointRadius - 1;
            stopX = startX + itemWidth + 2;
            canvas.drawLine(startX, centerY, stopX, centerY, paint);
        }
    }

    /**
     * 画选中的文本 如果处于拖动的是指示器的语速
     */
    private void drawSelectedText(Canvas canvas) {
        paint.setColor(selectedColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Speed speed = speeds[selectedIndex];
        if (dragging) {
            // During a drag or an animation the indicator's text and position are shown instead of
            // the selected item's.
            if (indicator != null) {
                speed = indicator;
            }
        }
        float y = selectedTextY;
        canvas.drawText(speed.text, speed.selectedTextX, y, paint);
    }

    private void drawSpeedTexts(Canvas canvas) {
        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT);
        float y = textBaseline;
        float x;
        for (Speed s : speeds) {
            x = s.labelX;
            canvas.drawText(s.label, x, y, paint);
        }
    }

    /**
     * 获取播放速度的文本的宽度
     */
    private float getTextWidth(Speed speed) {
        // Widths are cached in the Speed, where zero or less means not yet measured. Measuring in
        // bold matches drawSelectedText, but it leaves the paint bold, which is why drawSpeedTexts
        // sets DEFAULT again.
        if (speed.textWidth <= 0) {
            Typeface boldTypeface = Typeface.DEFAULT_BOLD;
            paint.setTypeface(boldTypeface);
            speed.textWidth = paint.measureText(speed.text);
        }
        return speed.textWidth;
    }


    private void syncIndicatorText() {
        for (int i = 0; i < speedCount; i++) {
            // Text changes only while the indicator lies within selectedRadius of some point;
            // between points the previous text stays.
            if (indicator.position >= speeds[i].position - selectedRadius && indicator.position <= speeds[i].position + selectedRadius) {
                indicator.text = speeds[i].text;
                indicator.textWidth = paint.measureText(indicator.text);
            }
        }
    }

    /**
     * 选中某一项语速并通知刷新页面
     */
    private void selectItemAndNotify(int selected) {
        selectItem(selected, true);
    }

    private void selectItem(int selected, boolean notify) {
        if (selected < 0 || selected >= speedCount) {
            return;
        }

        Speed s = speeds[selected];
        if (indicator == null) {
            indicator = new Speed();
            indicator.position = s.position;
            indicator.text = s.text;
        }
        float startX = indicator.position;
        float stopX = s.position;
        // If the indicator is already at the target, no animation runs and the listener is called
        // directly.
        if (startX != stopX) {
            float distance = Math.abs(startX - stopX);
            float indicatorMaxMoveWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5f;
            //根据指示器滑动的距离 设置滑动的时长
            int duration;
            if (distance >= indicatorMaxMoveWidth) {
                duration = MAX_ANIMATION_DURATION;
            } else {
                // Duration grows with distance, capped at 400 ms for half the content width. With
                // content 600 px wide and a 145 px move: 400 * 145 / 300 = 193 ms.
                duration = (int) (MAX_ANIMATION_DURATION * distance / indicatorMaxMoveWidth);
            }
            animateIndicator(indicator.position, s.position, duration, notify);
        } else {
            if (listener != null && notify) {
                listener.onSpeedSelected(selected, speeds[selected]);
            }
        }
        // Set after the animation is started; the end callback, which runs later, reads this new
        // index in resetIndicatorToSelected.
        selectedIndex = selected;
    }

    private void animateIndicator(float startX, final float stopX, int duration, final boolean notify) {
        if (indicator == null) {
            return;
        }
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.setDuration(duration);
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        // With notify false, dragging stays false, so onDraw shows the selected point rather than
        // the moving indicator, and nothing calls the listener at the end.
        if (notify) {
            dragging = true;
        }
        final float from = startX;
        final float startOffset = offset;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (indicator == null) {
                    animator.cancel();
                    return;
                }
                float percent = animation.getAnimatedFraction();
                // offset moves from its drag value to 1 as the animation proceeds.
                offset = startOffset + ((1 - startOffset) * percent);
                indicator.position = from + (stopX - from) * percent;
                layoutIndicatorText();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (notify) {
                    // Both the end and cancel paths snap the indicator to the selected point and
                    // notify, so a cancelled animation still reports its selection.
                    resetIndicatorToSelected();
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (notify) {
                    resetIndicatorToSelected();
                }
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void resetIndicatorToSelected() {
        if (indicator == null) {
            indicator = new Speed();
        }
        // Requires selectedIndex to be in range and speeds to be set.
        indicator.position = speeds[selectedIndex].position;
        indicator.text = speeds[selectedIndex].text;
        dragging = false;
        offset = 0;
        if (listener != null) {
            listener.onSpeedSelected(selectedIndex, speeds[selectedIndex]);
        }
    }

    private void layoutIndicatorText() {
        final float paddingLeft = getPaddingLeft();
        final float paddingRight = getPaddingRight();
        float textW = getTextWidth(indicator);
        float newX = indicator.position - textW * 0.5f;

        // The text may reach the left padding less the radius difference; the right limit is the
        // view width less the right padding and the text width.
        final float minX = paddingLeft + selectedRadius - pointRadius;

        if (newX < minX) {
            newX = minX;
        } else {
            final float maxX = getWidth() - paddingRight - getTextWidth(indicator);
            if (newX > maxX) {
                newX = maxX;
            }
        }
        indicator.selectedTextX = newX;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float tempY = ev.getY() - downY;
                float tempX = ev.getX() - downX;


                if (!moved) {
                    // Straight-line distance from the down point. With a slop of 24 px, a move of
                    // (15, 20) gives 25, which counts as a drag.
                    float difference = (float) Math.sqrt(tempX * tempX + tempY * tempY);

                    if (difference >= touchSlop) {
                        moved = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            default:
        }
        // The tracking above runs before super dispatches to onTouchEvent, so moved is already
        // current there. Returning true keeps the rest of the gesture coming to this view.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            // Cancelling fires onAnimationCancel, which may notify the listener.
            animator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制圆点
        paint.setAlpha(255);
        // Lines are drawn first so the circles cover their ends.
        drawLines(canvas);
        drawPoints(canvas);
        if (dragging && indicator != null) {
            paint.setColor(selectedColor);
            canvas.drawCircle(indicator.position, centerY, selectedRadius, paint);
        }

        drawSelectedText(canvas);
        drawSpeedTexts(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Selected text sits at the top, with its baseline one text size below the top padding.
        // Labels sit on the bottom padding line.
        selectedTextY = getPaddingTop() + textSize;
        textBaseline = h - getPaddingBottom();
        float paddingLeft = getPaddingLeft();
        float paddingRight = getPaddingRight();

        float totalPointWidth = (w - paddingLeft - paddingRight);
        totalPointWidth = totalPointWidth - 2 * (speedCount - 1) * pointRadius;
        totalPointWidth = totalPointWidth - 2 * selectedRadius;
        // Space left after one selected diameter and n - 1 normal diameters, shared among the n -
        // 1 gaps. With width 600, no padding, five speeds and radii 5 and 10: (600 - 40 - 20) / 4
        // = 135.
        itemWidth = totalPointWidth / (speedCount - 1);

        float startX = paddingLeft + selectedRadius;

        centerY = selectedTextY + textGap + selectedRadius;


        // 文本x坐标的左右边界
        final float minX = paddingLeft + selectedRadius - pointRadius;
        final float maxX = w - paddingRight - selectedRadius + pointRadius;



        int count = 0;

        for (Speed s : speeds) {
            // Points step by 2 * pointRadius + itemWidth. With the numbers above they fall at 10,
            // 155, 300, 445 and 590, so the last one ends on the right edge, enlarged radius
            // included.
            s.position = startX + count * pointRadius * 2 + itemWidth * count;
            float textWidth = getTextWidth(s);
            float textX = s.position - 0.5f * textWidth;
            // Text and labels are centred under their point but kept inside minX and maxX, so the
            // end labels do not overflow the view.
            if (textX < minX) {
                textX = minX;
            } else {
                if (textX > (maxX - textWidth)) {
                    textX = maxX - textWidth;
                }
            }
            s.selectedTextX = textX;

            float labelWidth = paint.measureText(speeds[count].label);
            float labelX = s.position - 0.5f * labelWidth;

            if (labelX < minX) {
                labelX = minX;
            } else {
                if (labelX > (maxX - labelWidth)) {
                    labelX = maxX - labelWidth;
                }
            }
            s.labelX = labelX;

            count++;
        }

        if (indicator == null) {
            indicator = new Speed();
        }
        // Puts the indicator back on the selected point with the new geometry.
        indicator.text = speeds[selectedIndex].text;
        indicator.position = speeds[selectedIndex].position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animator != null && animator.isRunning()) {
            // Touches are ignored while the indicator is animating.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                // Gestures through PluginRely are turned off while the finger is down and turned
                // back on in the UP/CANCEL branch.
                PluginRely.enableGesture(false);
                break;
            case MotionEvent.ACTION_MOVE: {
                float tempX = event.getX();
                if (moved) {
                    dragIndicator(tempX - lastX);
                }
                lastX = tempX;
                return true;
            }
            case MotionEvent.ACTION_UP:

            // UP falls through to CANCEL: a short gesture counts as a tap, a longer one snaps to
            // the nearest point.
            case MotionEvent.ACTION_CANCEL:
                PluginRely.enableGesture(true);
                dragging = false;
                if (!moved) {
                    performClick();
                    selectAtPoint(event.getX(), event.getY());
                } else {
                    snapToNearest();
                }
                break;
        }
        return true;
    }


    public void setColor(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
    }

    public void setLineHeight(int h) {
        // Stroke width affects only the connecting lines; the circles are filled.
        paint.setStrokeWidth(h);
    }


    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener) {
        this.listener = listener;
    }

    public void setPointRadius(int pointRadius, int selectedRadius) {
        this.pointRadius = pointRadius;
        this.selectedRadius = selectedRadius;
    }

    public void setSelectedItem(int selected) {
        setSelectedItem(selected, true);
    }

    public void setSelectedItem(int selected, boolean notify) {
        // With notify false the indicator still animates, but no listener is called.
        selectItem(selected, notify);
    }

    public void setSpeeds(Speed[] speeds) {
        // Positions are computed in onSizeChanged, so speeds set after layout have none until the
        // size changes again.
        this.speedCount = speeds.length;
        this.speeds = speeds;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
    }

    /**
     * 监听语速改变
     */
    public interface OnSpeedSelectedListener {
        void onSpeedSelected(int selectIndex, Speed speed);
    }

    /**
     * text is the bold caption above, label the one below, speed the value for the caller.
     * position, selectedTextX, textWidth and labelX are filled in by the view.
     */
    public static class Speed {
        public Speed() {
        }

        public Speed(String text, String label, float speed) {
            this.text = text;
            this.label = label;
            this.speed = speed;
        }

        public String text;
        public String label;
        public float speed;
        public float position;
        public float selectedTextX;
        public float textWidth;
        public float labelX;
    }


    /**
     * Static accessors that expose or drive the view's private indicator, animator, offset, text
     * layout and reset logic from outside.
     */
    public static Speed getIndicator(PlayerSelectSpeedView playerSelectSpeedView) {
        return playerSelectSpeedView.indicator;
    }

    public static ValueAnimator getAnimator(PlayerSelectSpeedView playerSelectSpeedView) {
        return playerSelectSpeedView.animator;
    }

    public static float setOffset(PlayerSelectSpeedView playerSelectSpeedView, float offset) {
        // Returns the value just assigned.
        return playerSelectSpeedView.offset = offset;
    }

    public static void updateIndicatorText(PlayerSelectSpeedView playerSelectSpeedView) {
        playerSelectSpeedView.layoutIndicatorText();
    }

    /**
     * Snaps the indicator to the selected point, clears dragging and offset, and notifies the
     * listener.
     */
    public static void onAnimationFinished(PlayerSelectSpeedView playerSelectSpeedView) {
        playerSelectSpeedView.resetIndicatorToSelected();
    }
}
