/*
 * Draws a translucent rectangle over its bounds minus a bottom strip, a centered text line, and a
 * right-angled triangle hanging just below the rectangle's right end. initPaints builds the paints
 * and loads the text. updateLayout stores the triangle size and strip height and measures the
 * text, and onBoundsChange turns those into the triangle path and text origin. Because
 * onBoundsChange reads what updateLayout sets, updateLayout must run before the bounds are set, or
 * the layout keeps the previous size and measurement.
 */
package app.bookshelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.reader.popup.ThemeHelper;

/**
 * 半透明蒙层，居中绘制“添加本机书”文字，底部右侧带一个三角角标
 */

public class AddLocalBookDrawable extends BitmapDrawable {

    public Paint backgroundPaint;
    public TextPaint textPaint;
    public String text;
    /**
     * Top-left of the text line, not its baseline; draw subtracts the negative ascent to reach the
     * baseline.
     */
    public int textX;
    public int textY;
    /**
     * These pixel sizes are computed once, when the class loads, from the application context.
     */
    public static final int ICON_SIZE = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int PADDING = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int CORNER_RADIUS = Util.dipToPixel2(APP.getAppContext(), 3);
    /**
     * 文字尺寸
     */
    public Rect textBounds;
    /**
     * 右下角三角形
     */
    public Path cornerPath;
    /**
     * 底边内缩距离
     */
    public int bottomInset;


    public AddLocalBookDrawable() {
        super();
        initPaints();
    }


    public void initPaints() {

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // The fill is the content color with its alpha scaled by 0.5f, and the triangle reuses
        // this paint so both shapes match.
        backgroundPaint.setColor(ThemeHelper.applyAlpha(APP.getAppContext().getResources().getColor(R.color.colorContent), 0.5f));
        cornerPath = new Path();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9));

        textBounds = new Rect();
        text = APP.getAppContext().getString(R.string.bookshelf_add_local_book);
    }

    /**
     * 更新角标尺寸并按字号重新测量文字
     * @param large  true 时使用较小字号
     * @param cornerSize    右下角三角直角边边长
     * @param bottomInset   底边内缩距离
     */
    public void updateLayout(boolean large, int cornerSize, int bottomInset) {
        this.cornerSize = cornerSize;
        this.bottomInset = bottomInset;
        // Both branches re-measure textBounds, which onBoundsChange needs to center the text
        // horizontally.
        if (large)
        {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 5));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }else {

            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }

    }

    //右下角三角形尺寸
    public int cornerSize;
    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom - bottomInset, backgroundPaint);
        canvas.drawText(text, textX, textY - textPaint.ascent(), textPaint);
        canvas.drawPath(cornerPath, backgroundPaint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        //添加角标图标

        cornerPath.reset();
        // With 200x300 bounds, inset 20 and cornerSize 10 the points are (200,290), (200,280),
        // (190,280), so the triangle sits in the strip under the rectangle's bottom-right corner.
        cornerPath.moveTo(getBounds().right, (getBounds().height()-bottomInset)  + cornerSize);
        cornerPath.lineTo(getBounds().right,(getBounds().height()-bottomInset));
        cornerPath.lineTo(getBounds().right - cornerSize, (getBounds().height()-bottomInset));
        cornerPath.close();

        textX = (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        // Centers the line in the rectangle above the strip: height 300, inset 20 and line height
        // 12 give textY = (280 - 12) / 2 = 134.
        textY = (getBounds().height()-bottomInset - (int) (textPaint.descent() - textPaint.ascent())) / 2;

    }
}
