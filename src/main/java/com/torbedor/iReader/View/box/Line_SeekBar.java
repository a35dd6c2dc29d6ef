/*
 * SeekBar with a movable minimum, optional tap zones at both ends, and custom drawing. Internally
 * the progress runs from 0 to max - min. setProgress, getValue and getMaxValue shift by mMin so
 * callers work in min..max. The bar listens to its own change events and reports to ListenerSeek:
 * adjust while dragging, and onSeek when a drag ends. A tap in an end zone steps the value through
 * step, which reports to ListenerSeekBtnClick and then to both ListenerSeek methods. onDraw adds a
 * thin background track, an optional marker dot, the end items and a number on the thumb.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.tools.Util;

public class Line_SeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Offset between the internal progress and the public value; it is set by initSeekBar and
     * setSeekParam.
     */
    private int mMin;
    private Aliquot mLeftAliquot;
    private Aliquot mRightAliquot;
    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerBtnSeek;
    private boolean mIsJustDownThumb;
    private boolean mNeedDrawBG;
    private boolean mNeedShowThumbNum;
    /**
     * When false, dragging no longer sends adjust, but onSeek still fires when the drag ends.
     */
    private boolean mAdjustEnabled = true;
    /**
     * Set on ACTION_DOWN when the bar takes over the gesture. It stays true until the next
     * ACTION_DOWN, so the move and up events of that gesture skip the normal SeekBar handling.
     */
    private boolean mIgnoreTouch;
    /**
     * Semi-transparent black used for the track, the marker dot and, forced opaque, the end texts.
     */
    private int mBGColor = 0x26000000;
    private Drawable mBackgroundDrawable;
    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private String mLeftText;
    private String mRightText;
    private String mThumbText;
    /**
     * A value in min..max marked with a dot under the track; the default of -1 hides it whenever
     * mMin is 0 or more.
     */
    private int mPositionCertain = -1;
    private int mThumbBgSize;
    /**
     * Width kept at each end for a side item; the item is drawn centred in it.
     */
    private int mSidePadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public Line_SeekBar(Context context) {
        super(context);
        init();
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The bar is its own change listener. Replacing it through setOnSeekBarChangeListener
        // would stop the ListenerSeek callbacks and the tracking tag.
        super.setOnSeekBarChangeListener(this);
        mSidePadding = Util.dipToPixel2(28);
        // Text size and centred alignment are set once; the colour is reset before each use,
        // because track, dot and text share this paint.
        mPaint.setTextSize(Util.dipToPixel2(12));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void initSeekBar(int max, int min, int curr, Aliquot left, Aliquot right, boolean showText) {
        mMin = min;
        mLeftAliquot = left;
        mRightAliquot = right;
        // If the two items were passed with swapped sides, they are swapped back so mLeftAliquot
        // is always the left-side one.
        if (left != null && right != null && left.mSide == Aliquot.SIDE_RIGHT && right.mSide == Aliquot.SIDE_LEFT) {
            mLeftAliquot = right;
            mRightAliquot = left;
        }
        mNeedShowThumbNum = showText;
        setSeekParam(max, min, curr);
        updateSidePadding();
    }

    public void setSeekParam(int max, int min, int curr) {
        mMin = min;
        // The max is set before the progress, because SeekBar clamps progress against the current
        // max. A max below min collapses to 0. Example: max 30, min 10, curr 18 gives internal max
        // 20 and internal progress 8.
        setMax(Math.max(0, max - min));
        setProgress(curr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress - mMin);
    }

    /**
     * Example: internal progress 8 with mMin 10 returns 18.
     */
    public int getValue() {
        return getProgress() + mMin;
    }

    public int getMaxValue() {
        return getMax() + mMin;
    }

    public void setListenerSeek(ListenerSeek listener) {
        mListenerSeek = listener;
    }

    public void setListenerBtnSeek(ListenerSeekBtnClick listener) {
        mListenerBtnSeek = listener;
    }

    /**
     * When true, an ACTION_DOWN that is not near the thumb is swallowed, so only a press on the
     * thumb starts a drag.
     */
    public void setIsJustDownThumb(boolean justDownThumb) {
        mIsJustDownThumb = justDownThumb;
    }

    public void setNeedDrawBG(boolean need) {
        mNeedDrawBG = need;
        invalidate();
    }

    public void setBGColor(int color) {
        mBGColor = color;
        invalidate();
    }

    public void setmBackgroundDrawable(Drawable drawable) {
        mBackgroundDrawable = drawable;
        invalidate();
    }

    public void setLeftDrawable(Drawable drawable) {
        mLeftDrawable = drawable;
        updateSidePadding();
    }

    public void setRightDrawable(Drawable drawable) {
        mRightDrawable = drawable;
        updateSidePadding();
    }

    public void setLeftText(String text) {
        mLeftText = text;
        updateSidePadding();
    }

    public void setRightText(String text) {
        mRightText = text;
        updateSidePadding();
    }

    public void setNeedShowThumbNum(boolean show) {
        mNeedShowThumbNum = show;
        invalidate();
    }

    public void setThumbShow(String text) {
        mThumbText = text;
        invalidate();
    }

    /**
     * Padding does not change until the next call that runs updateSidePadding, such as setLeftText
     * or setDrawLeftRightPadding.
     */
    public void setThumbBgSize(int size) {
        mThumbBgSize = size;
    }

    public void setPositionCertain(int value) {
        mPositionCertain = value;
        invalidate();
    }

    public void setAdjustEnabled(boolean enabled) {
        mAdjustEnabled = enabled;
    }

    public void setDrawLeftRightPadding(int padding) {
        mSidePadding = padding;
        updateSidePadding();
    }

    /**
     * An end counts as occupied if it has any of a text, a drawable or an Aliquot, and that
     * decides both its padding and its tap zone.
     */
    private boolean hasLeft() {
        return mLeftText != null || mLeftDrawable != null || mLeftAliquot != null;
    }

    private boolean hasRight() {
        return mRightText != null || mRightDrawable != null || mRightAliquot != null;
    }

    private void updateSidePadding() {
        // Half the thumb background, but never less than 10 dp, keeps the thumb from being clipped
        // at either end.
        int thumb = Math.max(mThumbBgSize / 2, Util.dipToPixel2(10));
        // Example with the defaults: mSidePadding 28 dp and no thumb size give 38 dp of left
        // padding when a left item exists, and 10 dp when it does not.
        setPadding(hasLeft() ? mSidePadding + thumb : thumb, getPaddingTop(), hasRight() ? mSidePadding + thumb : thumb, getPaddingBottom());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIgnoreTouch = false;
            // The left tap zone is everything more than 6 dp left of where the track starts; with
            // 38 dp of padding, that means x below 32 dp.
            if (hasLeft() && event.getX() < getPaddingLeft() - Util.dipToPixel2(6)) {
                mIgnoreTouch = true;
                // Without an Aliquot, a left tap steps by -1 and a right tap by +1; with one, the
                // step is its mAliquotValue, which may be 0.
                step(mLeftAliquot != null ? mLeftAliquot.mAliquotValue : -1);
                return true;
            }
            if (hasRight() && event.getX() > getWidth() - getPaddingRight() + Util.dipToPixel2(6)) {
                mIgnoreTouch = true;
                step(mRightAliquot != null ? mRightAliquot.mAliquotValue : 1);
                return true;
            }
            if (mIsJustDownThumb && getThumb() != null) {
                int available = getWidth() - getPaddingLeft() - getPaddingRight();
                // Maps the internal progress to a pixel position. Example: width 400, padding 60
                // on each side, progress 5 of 20 gives 60 + 280 * 0.25 = 130.
                float thumbX = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
                int half = Math.max(getThumb().getIntrinsicWidth(), Util.dipToPixel2(24));
                // If half is 48 px, a press at x 200 is 70 px from a thumb at 130, so the whole
                // gesture is ignored.
                if (Math.abs(event.getX() - thumbX) > half) {
                    mIgnoreTouch = true;
                    return true;
                }
            }
        }
        if (mIgnoreTouch) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void step(int delta) {
        int before = getValue();
        // Clamps to min..max. Example: min 10, max 30, value 29, delta +5 gives after = 30, so
        // onClick receives (29, 30, false, true).
        int after = Math.max(mMin, Math.min(getMaxValue(), before + delta));
        // This setProgress call comes from code, so onProgressChanged sees fromUser false and
        // sends no adjust; step calls adjust itself below.
        setProgress(after);
        if (mListenerBtnSeek != null) {
            mListenerBtnSeek.onClick(before, after, after == mMin, after == getMaxValue());
        }
        if (mListenerSeek != null) {
            mListenerSeek.adjust(this, after, getMaxValue());
            mListenerSeek.onSeek(this, after, getMaxValue());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress here is internal, so mMin is added to report the public value.
        if (fromUser && mAdjustEnabled && mListenerSeek != null) {
            mListenerSeek.adjust(this, progress + mMin, getMaxValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Other code can read this boolean view tag to tell whether the user is dragging at that
        // moment.
        setTag(R.id.id_read_menu_seekbar_tracking, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTag(R.id.id_read_menu_seekbar_tracking, false);
        if (mListenerSeek != null) {
            // onSeek is sent once, with the final value, when the drag is released.
            mListenerSeek.onSeek(this, getValue(), getMaxValue());
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        if (mNeedDrawBG) {
            int half = Util.dipToPixel2(2);
            // The track is 4 dp tall, spans the padded width, and is drawn before super so the
            // progress and thumb paint on top of it.
            mRect.set(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY + half);
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setBounds((int) mRect.left, (int) mRect.top, (int) mRect.right, (int) mRect.bottom);
                mBackgroundDrawable.draw(canvas);
            } else {
                mPaint.setColor(mBGColor);
                canvas.drawRoundRect(mRect, half, half, mPaint);
            }
        }
        if (mPositionCertain >= mMin && getMax() > 0) {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            // Example: min 0, max 100, 300 px of track and a marker at 25 put the dot 75 px right
            // of the left padding.
            float x = getPaddingLeft() + available * (mPositionCertain - mMin) / (float) getMax();
            mPaint.setColor(mBGColor);
            canvas.drawCircle(x, centerY, Util.dipToPixel2(3), mPaint);
        }
        super.onDraw(canvas);
        drawSide(canvas, mLeftDrawable, mLeftText, mLeftAliquot, true, centerY);
        drawSide(canvas, mRightDrawable, mRightText, mRightAliquot, false, centerY);
        if (mNeedShowThumbNum && getThumb() != null) {
            String text = mThumbText != null ? mThumbText : String.valueOf(getValue());
            mPaint.setColor(0xFF222222);
            // Thumb bounds are relative to the track, which SeekBar draws after shifting by
            // paddingLeft - thumbOffset; the same shift turns them into view coordinates.
            // Subtracting half of descent + ascent centres the text vertically; with ascent -11
            // and descent 3 the baseline moves down 4 px.
            canvas.drawText(text, getThumb().getBounds().centerX() + getPaddingLeft() - getThumbOffset(),
                    centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    private void drawSide(Canvas canvas, Drawable drawable, String text, Aliquot aliquot, boolean left, int centerY) {
        // The item is centred within the mSidePadding band at its end of the view, which lies
        // outside the thumb margin added in updateSidePadding.
        float center = left ? mSidePadding / 2f : getWidth() - mSidePadding / 2f;
        // A drawable wins over any text, and is drawn at its intrinsic size centred on the band;
        // the Aliquot's image id is not drawn here.
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth() / 2;
            int h = drawable.getIntrinsicHeight() / 2;
            drawable.setBounds((int) center - w, centerY - h, (int) center + w, centerY + h);
            drawable.draw(canvas);
            return;
        }
        // Explicit text set through setLeftText or setRightText wins over the Aliquot's text;
        // empty text draws nothing.
        if (text == null && aliquot != null) {
            text = aliquot.mText;
        }
        if (text != null && text.length() > 0) {
            if (aliquot != null && aliquot.mTextColor != 0) {
                mPaint.setColor(aliquot.mTextColor);
            } else {
                // Forcing full alpha turns the default 0x26000000 into opaque black, so the end
                // labels stay readable.
                mPaint.setColor(mBGColor | 0xFF000000);
            }
            canvas.drawText(text, center, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
