/*
 * Draws a stacked album cell entirely on a canvas. A back cover is shifted right and down, and a
 * front cover with rounded corners and a faint dark overlay sits on top of it. An icon goes in the
 * front cover's corner, with a title and a description line beneath. onMeasure derives every size
 * from the given width and also writes the cell size into BookImageView's static fields. Names and
 * descriptions set after measuring are ellipsized to the content width. Cover bitmaps load
 * asynchronously, and each path field makes a late response for an older path be ignored.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import util.StringUtil;

public class ShelfAlbumGridView extends View {
    /**
     * These sizes are computed once when the class loads, using the application context.
     */
    private static final int TITLE_TEXT_SIZE = Util.spToPixel(APP.getAppContext(), 13);
    private static final int DESC_TEXT_SIZE = Util.spToPixel(APP.getAppContext(), 10);
    private static final int NAME_DESC_GAP = Util.dipToPixel2(APP.getAppContext(), 5);
    private static final int BOTTOM_PADDING = Util.dipToPixel2(APP.getAppContext(), 5);
    private static final String ELLIPSIS = "...";

    private static final int ROUND_RADIUS = Util.dipToPixel2(5);

    /**
     * Both covers start as the default placeholder bitmap until a real image arrives.
     */
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    private Bitmap iconBitmap;
    private Paint bitmapPaint;
    private Paint shadowPaint;
    private Paint textPaint;
    private Rect picRect;
    private Rect iconRect;
    private PorterDuffXfermode srcInMode;

    /**
     * Kept equal to picRect and used as the alpha mask that rounds each cover.
     */
    private final RectF roundRect = new RectF();
    private int viewWidth;
    private int viewHeight;
    /**
     * Set in onMeasure as 4/3 of contentWidth. It stays 0 until the first measure with a nonzero
     * width.
     */
    private int coverHeight;
    private int contentWidth;
    /**
     * Size difference between the full cell cover and the smaller front cover. It is used to push
     * the back cover out to the lower right.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    private String bookName;
    private String bookDesc;
    /**
     * Latest requested paths. Callbacks compare against these so that only the newest request
     * updates the view.
     */
    private String topPicPath;
    private String bottomPicPath;

    public ShelfAlbumGridView(Context context) {
        super(context);
        initPaints(context);
    }

    public ShelfAlbumGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ShelfAlbumGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context ctx) {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.parseColor("#1A000000"));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);

        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        picRect = new Rect();
        iconRect = new Rect();

        topBitmap = VolleyLoader.getInstance().get(ctx, R.drawable.cover_default_2);
        iconBitmap = VolleyLoader.getInstance().get(ctx, R.drawable.icon_album);
        bottomBitmap = VolleyLoader.getInstance().get(ctx, R.drawable.cover_default_2);
        // The icon is drawn at its own pixel size because iconRect matches the bitmap.
        iconRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
    }

    private void drawCovers(Canvas canvas) {
        // Each cover is drawn into its own offscreen layer. SRC_IN then clips the bitmap only
        // against the rounded rect in that layer, not against anything already on the canvas.
        int layerID = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
            // The back cover is translated by the extra offsetX/offsetY so its edges show to the
            // right of and below the front cover.
            int tw = BookImageView.LEFT_PADDING + offsetX;
            int th = BookImageView.TOP_PADDING + offsetY;
            canvas.translate(tw, th);
            // The rounded rect is drawn first as a mask. SRC_IN then keeps bitmap pixels only
            // where the mask has alpha, which gives the rounded corners.
            canvas.drawRoundRect(roundRect, ROUND_RADIUS, ROUND_RADIUS, bitmapPaint);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bottomBitmap, null, picRect, bitmapPaint);
            // Clears the mode so later draws with the shared paint are not masked.
            bitmapPaint.setXfermode(null);
        }
        canvas.restoreToCount(layerID);

        layerID = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        if (topBitmap != null && !topBitmap.isRecycled()) {
            int tw = BookImageView.LEFT_PADDING;
            int th = BookImageView.TOP_PADDING;
            canvas.translate(tw, th);
            canvas.drawRoundRect(roundRect, ROUND_RADIUS, ROUND_RADIUS, bitmapPaint);
            bitmapPaint.setXfermode(srcInMode);
            canvas.drawBitmap(topBitmap, null, picRect, bitmapPaint);
            // The low-alpha black overlay is drawn over the front cover only, with no transfer
            // mode, so it darkens that cover slightly.
            canvas.drawRoundRect(roundRect, ROUND_RADIUS, ROUND_RADIUS, shadowPaint);
            canvas.restoreToCount(layerID);
            bitmapPaint.setXfermode(null);
        }
    }

    private void drawIcon(Canvas canvas) {
        canvas.save();
        // The icon is inset 6dp from the front cover's top-left corner.
        int tw = BookImageView.LEFT_PADDING + Util.dipToPixel2(6);
        int th = BookImageView.TOP_PADDING + Util.dipToPixel2(6);
        canvas.translate(tw, th);
        canvas.drawBitmap(iconBitmap, null, iconRect, bitmapPaint);
        canvas.restore();
    }

    /**
     * Stacks the name and then the description under the cover. If the name is empty, nameHeight
     * stays 0 and the description moves up into its place.
     */
    public void drawTexts(Canvas canvas) {
        int nameHeight = 0;
        if (!StringUtil.isEmpty(bookName)) {
            canvas.save();
            int tw = BookImageView.LEFT_PADDING;
            int th = BookImageView.TOP_PADDING + BookImageView.COVER_BOTTOM_GAP + coverHeight;
            canvas.translate(tw, th);
            textPaint.setColor(getResources().getColor(R.color.color_f2222222));
            textPaint.setTextSize(TITLE_TEXT_SIZE);
            Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
            nameHeight = fmi.descent - fmi.ascent;
            // Drawing at y = -ascent puts the top of the text box at the translated origin. For
            // example, with an ascent of -12 the baseline lands at 12.
            canvas.drawText(this.bookName, 0, -fmi.ascent, textPaint);
            canvas.restore();
        }

        if (!StringUtil.isEmpty(bookDesc)) {
            canvas.save();
            int tw = BookImageView.LEFT_PADDING;
            // The description's top is the cover bottom plus the gap plus the measured name
            // height.
            int th = BookImageView.TOP_PADDING + BookImageView.COVER_BOTTOM_GAP + coverHeight + NAME_DESC_GAP + nameHeight;
            canvas.translate(tw, th);
            textPaint.setColor(getResources().getColor(R.color.color_59222222));
            textPaint.setTextSize(DESC_TEXT_SIZE);
            Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
            canvas.drawText(this.bookDesc, 0, -fmi.ascent, textPaint);
            canvas.restore();
        }
    }

    /**
     * Measures at the title text size, whatever text is passed in. Text that fits is returned
     * unchanged. Otherwise per-character widths are added until they exceed maxWidth minus the
     * ellipsis width, and the characters before that point are kept. Example: maxWidth 100,
     * ellipsis 12, characters 10 each gives m = 88. The sum reaches 90 at i = 8, so 8 characters
     * plus "..." are returned.
     */
    private String ellipsize(String text, int maxWidth) {
        if (!StringUtil.isEmpty(text) && maxWidth > 0) {
            textPaint.setTextSize(TITLE_TEXT_SIZE);
            float viewWidth = textPaint.measureText(text);

            if (viewWidth > maxWidth) {
                // width left for characters once the ellipsis is appended
                float m = maxWidth - textPaint.measureText(ELLIPSIS);
                float ab = 0;
                int len = text.length();
                String str = "";
                for (int i = 0; i < len; i++) {
                    String ai = text.substring(i, i + 1);
                    ab += textPaint.measureText(ai);
                    if (ab > m) {
                        str = text.substring(0, i);
                        break;
                    }
                }
                return str + ELLIPSIS;
            }
        }
        return text;
    }

    /**
     * Adds the name height, the gap, the description height and the bottom padding to startY,
     * whether or not either text is set. This keeps the view height fixed from cell to cell.
     */
    public int measureTextHeight(int startY) {
        int textHeight = startY;

        textPaint.setTextSize(TITLE_TEXT_SIZE);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        int nameHeight = fmi.descent - fmi.ascent;
        LOG.D("BookImageView", "nameHeight " + nameHeight);
        textHeight += nameHeight;
        // Ellipsizes a name that was set before contentWidth was known.
        bookName = ellipsize(bookName, contentWidth);

        textHeight += NAME_DESC_GAP;
        textPaint.setTextSize(DESC_TEXT_SIZE);
        fmi = textPaint.getFontMetricsInt();
        int descHeight = fmi.descent - fmi.ascent;
        LOG.D("BookImageView", "descHeight " + descHeight);
        textHeight += descHeight;

        textHeight += BOTTOM_PADDING;
        return textHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Everything is shifted down by TOP_OFFSET, which onMeasure also counts in viewHeight.
        canvas.translate(0, BookImageView.TOP_OFFSET);
        drawCovers(canvas);
        drawTexts(canvas);
        // The icon is drawn last so it stays above the front cover.
        drawIcon(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LOG.I("BOOKSHELF", "widthSize:" + width);
        // With a zero width, the previous sizes are kept, and viewHeight is still 0 before any
        // real measure.
        if (width > 0) {
            contentWidth = width - BookImageView.LEFT_PADDING - BookImageView.RIGHT_PADDING;

            // The front cover takes 85/92 of the content width. Example: contentWidth 92 gives
            // topPicWidth 85, coverHeight 122 and topPicHeight 113, so offsetX is 7 and offsetY is
            // 9.
            int topPicWidth = (int) (contentWidth * 85f / 92f);

            viewWidth = width;

            coverHeight = contentWidth * 4 / 3;
            int topPicHeight = topPicWidth * 4 / 3;
            offsetY = coverHeight - topPicHeight;
            offsetX = contentWidth - topPicWidth;

            // These statics are shared with BookImageView, so the last cell measured sets the
            // values for all users.
            BookImageView.CELL_WIDTH = contentWidth;
            BookImageView.CELL_HEIGHT = coverHeight;

            viewHeight = BookImageView.TOP_OFFSET + BookImageView.TOP_PADDING + BookImageView.COVER_BOTTOM_GAP + coverHeight;
            viewHeight = measureTextHeight(viewHeight);

            // Both covers are drawn at the front cover's size. Only the translation differs.
            picRect.set(0, 0, topPicWidth, topPicHeight);
            roundRect.set(0, 0, topPicWidth, topPicHeight);
        }

        setMeasuredDimension(width, viewHeight);
    }

    /**
     * Static forwarders used by the load callbacks to set a bitmap on a given view.
     */
    public static void setTopBitmapOn(ShelfAlbumGridView view, Bitmap bp) {
        view.updateTopBitmap(bp);
    }

    public static void setBottomBitmapOn(ShelfAlbumGridView view, Bitmap bp) {
        view.updateBottomBitmap(bp);
    }

    public void setBookDesc(String name) {
        bookDesc = name;
        // Before the first measure, contentWidth is 0, so the text is stored as given.
        if (contentWidth > 0) {
            bookDesc = ellipsize(name, contentWidth);
        }
    }

    public void setBookName(String name) {
        bookName = name;
        if (contentWidth > 0) {
            bookName = ellipsize(name, contentWidth);
        }
    }

    /**
     * The path is recorded before the request, so a reply for an older path fails the equality
     * check and is discarded. Errors are ignored, leaving the current bitmap in place. Before
     * measuring, the requested size is 0 by 0.
     */
    public void setBottomBookPic(String path) {
        bottomPicPath = path;
        VolleyLoader vl = VolleyLoader.getInstance();
        vl.get(path, "", new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isFromCache) {
                if (response != null) {
                    Bitmap bm = response.mBitmap;
                    if (bm != null && TextUtils.equals(path, bottomPicPath)) {
                        setBottomBitmapOn(ShelfAlbumGridView.this, bm);
                    }
                }
            }
        }, contentWidth == -1 ? 0 : contentWidth, coverHeight == -1 ? 0 : coverHeight);
    }

    public void setTopBookPic(String path) {
        topPicPath = path;
        VolleyLoader vl = VolleyLoader.getInstance();
        vl.get(path, "", new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isFromCache) {
                if (response != null) {
                    Bitmap bm = response.mBitmap;
                    if (bm != null && TextUtils.equals(path, topPicPath)) {
                        setTopBitmapOn(ShelfAlbumGridView.this, bm);
                    }
                }
            }
        }, contentWidth == -1 ? 0 : contentWidth, coverHeight == -1 ? 0 : coverHeight);
    }

    private void updateBottomBitmap(Bitmap bp) {
        bottomBitmap = bp;
        // invalidate schedules onDraw with the new bitmap.
        invalidate();
    }

    private void updateTopBitmap(Bitmap bp) {
        topBitmap = bp;
        invalidate();
    }
}
