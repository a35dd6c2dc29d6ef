/*
 * Draws a theme-tinted badge icon with white bold text centered over it, stretching the icon to
 * the current bounds. When built with autoSize, setText resizes the bounds into a square that fits
 * the new text; otherwise the caller sets the bounds. Nothing is drawn while the text is empty.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

public class EditNumDrawable extends Drawable {
    public final Drawable icon;
    public final Paint textPaint;
    public String text = "";
    public final int iconOffset;
    public final boolean autoSize;
    public final Context context;

    public EditNumDrawable(Context context, boolean autoSize) {
        // Defaults to the edit-number badge icon and a 10dp text size.
        this(context, autoSize,  R.drawable.bookshelf_edit_num, Util.dipToPixel(context, 10));
    }

    public EditNumDrawable(Context context, boolean autoSize, int drawableId, int textSize) {
        super();
        this.context = context;
        this.autoSize = autoSize;
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(textSize);
        icon = ThemeManager.getInstance().getDrawable(drawableId);
        // SRC_ATOP recolors only the icon's opaque pixels with the theme color, so its shape is
        // kept.
        icon.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2), PorterDuff.Mode.SRC_ATOP);
        iconOffset = Util.dipToPixel2(context, 1);
    }

    public void setText(String text) {
        this.text = text;
        if (autoSize) {
            Rect textBounds = new Rect();
            // text must be non-null here, because its length is read for measuring.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int bigger = Math.max(textBounds.width(), textBounds.height());
            // The side is the larger text dimension plus 8dp on each side: text of 14x10 px with
            // 8dp at 16 px gives a 46x46 square.
            setBounds(new Rect(0, 0, bigger + Util.dipToPixel(APP.getAppContext(), 8) * 2, bigger + Util.dipToPixel(APP.getAppContext(), 8) * 2));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon != null && !TextUtils.isEmpty(text)) {
            Rect bounds = getBounds();
            icon.setBounds(bounds);
            icon.draw(canvas);
            // The negated 1dp iconOffset is passed to UiUtil.drawTextLine along with center
            // gravity and the bounds.
            UiUtil.drawTextLine(canvas, text, new RectF(bounds), Gravity.CENTER, textPaint, -iconOffset);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
