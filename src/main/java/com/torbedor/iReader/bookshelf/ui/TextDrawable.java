/*
 * A Drawable that paints one line of text inside its bounds, less four paddings. The text is cut
 * with an ellipsis to fit the width and centred vertically. Setters change the shared TextPaint;
 * setText, setTextColor and setTextSize also invalidate so the host redraws.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class TextDrawable extends Drawable {

    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public TextDrawable() {
        mPaint.setColor(0xFF222222);
        mPaint.setTextSize(Util.dipToPixel2(13));
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        int value = color;
        // An int whose top byte is 0x7F or 0x01 is first tried as a color resource id; if that
        // lookup throws, the int is kept as an ARGB color. 0xFF222222 has top byte 0xFF and is
        // used directly.
        if ((color >>> 24) == 0x7F || (color >>> 24) == 0x01) {
            try {
                value = APP.getResources().getColor(color);
            } catch (Exception e) {
                value = color;
            }
        }
        mPaint.setColor(value);
        invalidateSelf();
    }

    public void setTextSize(int size) {
        // The size is given in dip and converted by Util.dipToPixel2, the same as the default of
        // 13 set in the constructor.
        mPaint.setTextSize(Util.dipToPixel2(size));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    public void setFakeBold(boolean fakeBold) {
        mPaint.setFakeBoldText(fakeBold);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width() - mPaddingLeft - mPaddingRight;
        // Nothing is drawn when the paddings use up the width or the text is empty.
        if (width <= 0 || mText.length() == 0) {
            return;
        }
        CharSequence text = TextUtils.ellipsize(mText, mPaint, width, TextUtils.TruncateAt.END);
        TextPaint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the box from fm.top to fm.bottom in the padded height; fm.top is negative, so
        // subtracting it moves down to the baseline. Example: top 0, height 40, no padding, fm.top
        // -12, fm.bottom 4 gives (40 - 16) / 2 = 12 and a baseline of 24, so the text spans 12 to
        // 28.
        float baseline = bounds.top + mPaddingTop + (bounds.height() - mPaddingTop - mPaddingBottom - fm.bottom + fm.top) / 2 - fm.top;
        canvas.drawText(text, 0, text.length(), bounds.left + mPaddingLeft, baseline, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the text pixels are painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
