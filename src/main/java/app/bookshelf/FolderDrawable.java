/*
 * Fills its bounds with the theme folder color and draws the folder name centered on top, cut to
 * the longest prefix whose glyph widths fit. setText only stores the name; the cut and the
 * centering are recomputed on every draw from the current bounds.
 */
package app.bookshelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

public class FolderDrawable extends BitmapDrawable {

    public Paint backgroundPaint;
    public TextPaint textPaint;
    public String text;
    public int textX;
    public int textY;
    public static final int ICON_SIZE = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int TEXT_PADDING = Util.dipToPixel2(APP.getAppContext(), 6);

    public FolderDrawable() {
        super();
        initPaints();
    }


    public void initPaints() {

        backgroundPaint = new Paint();
        int bgColor = ThemeManager.getInstance().getColor(R.color.theme_bookshelf_floder_color);
        backgroundPaint.setColor(bgColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(),12 ));

    }


    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), backgroundPaint);
        // With no text only the background is drawn.
        if (TextUtils.isEmpty(text))
            return;
        // 截取能放入宽度范围内的文字
        int length = text.length();
        float[] widths = new float[length];
        textPaint.getTextWidths(text, widths);
        int count = 0;
        float width = 0;
        // Example: width 100 and TEXT_PADDING 6 give 94; with 12 px glyphs the eighth glyph brings
        // the sum to 96, so seven characters are kept.
        float maxWidth = getBounds().width() - TEXT_PADDING;
        for (int i = 0; i < length; i++) {
            width += widths[i];
            if (width > maxWidth)
                break;
            count++;
        }
        String string = text.substring(0, count);

        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        // textX and textY are overwritten on each draw; textY is the top of the line, and the
        // baseline adds the negative ascent back.
        textX = (getBounds().width() - (bounds.right - bounds.left)) / 2;
        textY = (getBounds().height() - (int) (textPaint.descent() - textPaint.ascent())) / 2;
        canvas.drawText(string, textX, textY - textPaint.ascent(), textPaint);

    }
}
