/*
 * Draws one book cover on the shelf as a layered drawable: a rounded cover image, then a wrapped
 * title, a status overlay, a download progress ring and corner badges, stacked in the order draw
 * calls them. Callers set flags and images through the setters and call layout to fix the bounds,
 * the centre and the voice-badge rectangle. The view then calls draw, and toBitmap runs most of
 * the same layers into an offscreen bitmap. Paints, shaders and badge bitmaps are created lazily
 * on first use and cached in fields, so sizes picked from compact at that moment stay fixed
 * afterwards. A valid image given to setCoverImage takes over from the constructor's bitmap, and
 * setNeedAnim fades it in by re-invalidating over several frames.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import ia.BitmapUtil;

import bookmodel.BookCoverInfo;

import loading.RingLoadingDrawable;

/**
 * 书封绘制控件
 */
public class BookCoverDrawable extends BitmapDrawable {
    /**
     * Dimensions are converted to pixels once, when the class loads, through the application
     * instance, so that instance must exist before this class is first used. The values are shared
     * by every cover and are not recomputed later.
     */
    public static final int strokeThin = Util.dipToPixel(
            IreaderApplication.getInstance(), 0.7f);
    public static final int gapSmall = Util.dipToPixel(
            IreaderApplication.getInstance(), 2);
    public static final int marginSmall = Util.dipToPixel(
            IreaderApplication.getInstance(), 6);
    public static final int marginLarge = Util.dipToPixel(
            IreaderApplication.getInstance(), 10);
    public static final int smallIconSize = Util.dipToPixel2(
            IreaderApplication.getInstance(), 15);
    public static final int largeIconSize = Util.dipToPixel2(
            IreaderApplication.getInstance(), 24);
    public static final int titleTextSize = Util.sp2px(
            IreaderApplication.getInstance(), 13.0f);
    public static final int labelTextSize = Util.sp2px(
            IreaderApplication.getInstance(), 11.0f);
    public static final int strokeNarrow = Util.dipToPixel2(
            IreaderApplication.getInstance(), 1);
    public static final int strokeWide = Util.dipToPixel2(
            IreaderApplication.getInstance(), 2);
    public static final int progressRadiusBase = Util.dipToPixel2(
            IreaderApplication.getInstance(), 17);
    public static final int shadowOffsetPx = Util.dipToPixel2(
            IreaderApplication.getInstance(), 1);
    public static final int badgeInset = Util.dipToPixel2(
            IreaderApplication.getInstance(), 5);
    public static final int titleInsetBase = Util.dipToPixel2(
            IreaderApplication.getInstance(), 12);
    public static final int innerPadding = Util.dipToPixel2(
            IreaderApplication.getInstance(), 10);
    public static final int badgeMargin = Util.dipToPixel2(
            IreaderApplication.getInstance(), 6);
    public static final int badgeEdge = Util.dipToPixel2(
            IreaderApplication.getInstance(), 5);
    public static final int dividerGap = Util.dipToPixel2(
            IreaderApplication.getInstance(), 4);
    public static final int shadowSize = Util.dipToPixel2(
            IreaderApplication.getInstance(), 20);
    public static final int shadowInset = Util.dipToPixel2(
            IreaderApplication.getInstance(), 3);
    public static final int dividerWidth = Util.dipToPixel2(
            IreaderApplication.getInstance(), 4);
    public static final int arrowInset2 = Util.dipToPixel2(
            IreaderApplication.getInstance(), 3);
    public static final int arrowSize = Util.dipToPixel2(
            IreaderApplication.getInstance(), 11);
    public static final int glowSize = Util.dipToPixel2(APP.getAppContext(), 2);
    public static final int glowPad = Util.dipToPixel2(APP.getAppContext(), 4);

    public int defaultWidth = 90;
    public int defaultHeight = 120;

    /**
     * Bitmap passed to the constructor. drawCover paints it whenever there is no valid loaded
     * cover or while a fade is running, and the intrinsic and minimum sizes come from it.
     */
    public Bitmap coverBitmap;
    public Bitmap defaultCover;
    /**
     * Wraps the image given to setCoverImage and stays null until a valid image arrives. While it
     * is set, drawTitle draws nothing and getCoverBitmap returns its bitmap.
     */
    public BitmapDrawable coverDrawable;

    public Paint bitmapPaint;

    public Context context;
    public Rect bgRect = new Rect();
    public RectF arcRect = new RectF();
    public Rect tempRect = new Rect();

    /**
     * Selects the reduced layout: half-size text, scaled badges and a smaller ring. The lazy init
     * methods read it only when they first build their paints, so it must be set before the first
     * draw to affect them.
     */
    public boolean compact;
    /**
     * Multiplier for the voice badge rectangle and its animation: 1 normally, 0.6 after
     * setCompact(true).
     */
    public float scale = 1f;

    public Bitmap recommendBadge;
    public Bitmap serialBadge;
    public Bitmap finishedBadge;
    public String title;
    /**
     * Filled from the constructor's subtitle argument and passed with bookStatus to the label
     * lookup in drawCategoryLabel.
     */
    public String categoryKey;
    public int bookType;
    public int bookStatus;
    /**
     * Shared download record. drawProgress reads its status and progress and clamps a progress
     * above 1 back to 1 in place.
     */
    public BookCoverInfo downloadState;

    public boolean useShader = true;
    /**
     * Built once from coverBitmap on the first fallback draw and reused afterwards, even if
     * coverBitmap changes.
     */
    public BitmapShader pageShader;

    public boolean serial;
    public boolean recommend;
    public Rect boundsRect;
    public Bitmap voiceBadge;
    public Rect voiceRect;
    public RectF voiceRectF;
    public Paint voicePaint;
    public int shadowWidth;
    public Rect dirtyRect;

    public Paint  strokePaint;
    public Paint  fillPaint;
    public Paint  overlayPaint;
    public  String titleText;
    /**
     * Cached result of the label lookup. Once it is non-null it is never recomputed, so later
     * changes to bookStatus or categoryKey do not alter it.
     */
    public String categoryLabel;
    public String subtitle;

    public RadialGradient glowGradient;
    public int            glowCenterColor;
    public int            glowEdgeColor;
    public Paint          glowPaint;
    public float          glowRadius;
    public float          glowCenterX;
    public float          glowCenterY;

    public int      cornerRadius = Util.dipToPixel2(6);
    public RectF    drawRectF;
    public Matrix   shaderMatrix;
    public Bitmap   placeholderBitmap;
    public Path     clipPath;
    public Rect     sourceRect;
    public Rect     clipRect;
    public TextPaint textPaint;
    /**
     * Opacity factor for the loaded cover, from 0 to 1. draw sets it from fadeProgress while
     * needAnim is on, and drawCover clamps values above 1 and scales it to 0–255.
     */
    public float    alpha;
    public ColorFilter colorFilter;
    public PaintFlagsDrawFilter drawFilter;

    public Bitmap innerShaderTop;
    public Bitmap innerShaderBottom;
    public Bitmap innerShaderLeft;
    public Bitmap innerShaderRight;
    /**
     * Receives the constructor's extraState; a value of 1 suppresses the serial badge.
     */
    public int  mode;
    public Bitmap shadowBitmap;
    public TextPaint labelPaint;
    public TextPaint titlePaint;
    /**
     * Shader for the loaded cover, built from the first valid loaded bitmap and then reused;
     * setCoverImage does not clear it.
     */
    public BitmapShader coverShader;
    public int  pendingStatus = 0;
    public int  extraState    = 0;
    public int  coverStyle;
    public GradientDrawable progressDrawable;
    public boolean focused;
    public boolean highlighted;
    public boolean checked;
    /**
     * Bounds centre stored by layout. The progress ring is drawn around it, so bounds set any
     * other way leave these at their old values.
     */
    public int centerX, centerY;
    /**
     * Text-layout values from initTitlePaint. titleRight is compared with the running width of a
     * line, titleTop serves as both the top inset and the bottom margin, and titleLeft is the x of
     * every line.
     */
    public int titleRight;
    public int titleTop;
    public int titleLeft;
    public int titleSize;
    public int extraCount;
    public int downloadStatus;
    /**
     * Ring geometry fixed by initStrokePaint on first use; the compact values are 0.4 or 0.45 of
     * the full ones.
     */
    public int progressRadius;
    public Paint arcPaint;
    public int   arrowLength;
    public int   arrowInset;
    public int   strokeWidth;
    /**
     * Any value other than Normal, together with hasDetail, enables the status overlay.
     */
    public BookImageView.ImageStatus imageStatus = BookImageView.ImageStatus.Normal;
    public boolean hasDetail;
    public AddLocalBookDrawable statusOverlay;
    public int readState;
    public RingLoadingDrawable voiceAnimation;
    public boolean voiceShowing;

    /**
     * Fade position, where 1 means fully shown. setNeedAnim(true) drops it to 0 so draw can raise
     * it step by step.
     */
    public float fadeProgress = 1.0f;
    public String continueReadText;
    public int smallWidth;
    public int smallHeight;
    public boolean needAnim;

    /**
     * Builds an empty cover with only paints and defaults; images, title and flags arrive through
     * the setters.
     */
    public BookCoverDrawable(Context context) {
        this.context = context;
        initPaints(context);
    }

    /**
     * Delegates with zero extraState and extraCount and an empty category key string.
     */
    public BookCoverDrawable(Context context, String title, String subtitle,
            Bitmap cover, BookCoverInfo bc, boolean boolean1,
            boolean boolean2, byte mode, int bookStatus, boolean hasDetail) {
        this(context, title, subtitle, cover, bc, boolean1, boolean2, mode, bookStatus, 0, 0, "", hasDetail);
    }

    /**
     * The subtitle argument is stored in categoryKey, which feeds the category label, while the
     * categoryKey argument is stored in subtitle. extraState becomes mode. The cover bitmap given
     * here is the fallback drawn until a loaded image is set.
     */
    public BookCoverDrawable(Context context, String title, String subtitle,
            Bitmap cover, BookCoverInfo bc, boolean boolean1,
            boolean boolean2, byte mode, int bookStatus, int extraState, int extraCount, String categoryKey, boolean hasDetail) {
        this.context = context;
        this.downloadState = bc;
        this.serial = boolean2;
        this.title = title;
        this.categoryKey = subtitle;
        this.bookType = mode;
        this.bookStatus = bookStatus;
        this.coverBitmap = cover;
        this.mode = extraState;
        this.extraCount = extraCount;
        this.subtitle = categoryKey;
        this.hasDetail = hasDetail;
        initPaints(context);
    }

    /**
     * Wraps the title into lines that fit the cover and draws them top down, but only when no
     * loaded cover is shown. Latin text breaks after the last space, and text with characters
     * above 255 breaks at any character. If the next line would pass the bottom limit, the
     * overflowing line is cut short with two dots.
     */
    private void drawTitle(Canvas canvas) {
        if (coverDrawable != null) {
            return;
        }

        if (TextUtils.isEmpty(title)) {
            return;
        }

        // Creates the paint and fixes titleLeft, titleTop and titleRight the first time; the
        // layout values below depend on them.
        initTitlePaint();
        StringBuilder aLine = new StringBuilder();
        aLine.append(title);
        int titleTextLen = title.length();
        float[] titleCharWidths = new float[titleTextLen];
        titlePaint.getTextWidths(title, titleCharWidths);
        Paint.FontMetricsInt fontMetrics = titlePaint
                .getFontMetricsInt();
        int deltaY = fontMetrics.bottom - fontMetrics.top;
        int left = titleLeft;
        // The first baseline sits titleTop below the bounds top. Drawing stops once the baseline
        // would come closer to the bottom than titleTop plus one line height.
        int right = titleTop + getBounds().top;
        int bottom = getBounds().bottom - titleTop - deltaY;
        int top = right;
        int _pos = 0;
        int _curSpacePos = -1;
        float curWidth = 0;
        // 按可用宽度逐行绘制书名，超出区域时以“..”截断
        int i;
        // Loop invariant: _pos is the start of the undrawn text and curWidth is the width of aLine
        // from _pos through i. _curSpacePos is the index just after the last space on the current
        // line, or -1 if there is none to break at.
        for (i = 0; i < titleTextLen && top < bottom; i++) {
            char wholeTextChar = aLine.charAt(i);
            curWidth += titleCharWidths[i];
            // Example: with titleRight 100 and chars 12 wide, the running width passes 100 at i=8
            // (108). The line is then drawn if there is room below, otherwise it is ended with
            // dots.
            if (curWidth > titleRight) {
                int newY = top + deltaY;
                if (newY <= bottom) {
                    // With no space to break at, or when the overflowing char is itself a space,
                    // the line runs up to but not including i, and the next line starts at i.
                    if ((wholeTextChar == ' ') || (_curSpacePos < 0)) {
                        canvas.drawText(aLine, _pos, i, left, top, titlePaint);
                        _pos = i;
                    } else {
                        // Breaking after the last space moves the whole word to the next line.
                        if (_curSpacePos > _pos) {
                            canvas.drawText(aLine, _pos, _curSpacePos, left, top, titlePaint);
                            _pos = _curSpacePos;
                        } else {
                            wholeTextChar = aLine.charAt(_pos);
                        }
                    }
                } else {
                    if (titleTextLen < i - 2) {
                        aLine.append("..");
                    } else if (i >= 1) {
                        // Out of room: for i=5, i drops to 4, indexes 4 and 5 become dots and i
                        // becomes 6. The drawn text then runs from _pos to 6 and ends in "..",
                        // replacing the overflowing char and the one before it.
                        i--;
                        aLine.setCharAt(i + 1, '.');
                        aLine.setCharAt(i, '.');
                        i += 2;
                    }
                    canvas.drawText(aLine, _pos, i, left, top, titlePaint);
                    _pos = i;
                }
                // Scanning restarts at _pos on the next line, because the loop's i++ brings i back
                // to _pos. After the ellipsis case, top passes bottom, which ends the loop.
                i = _pos - 1;
                curWidth = 0;
                top = newY;
                _curSpacePos = -1;
            }
            // A space marks a break point just after itself. A character above 255 clears it, so
            // text such as Chinese breaks at the overflowing char instead of searching back.
            if (wholeTextChar == ' ') {
                _curSpacePos = i + 1;
            } else {
                if (wholeTextChar > 255) {
                    _curSpacePos = -1;
                }
            }
        }
        // Draws the remaining tail; when the loop ran to the end, i equals the title length.
        if ((_pos < i) && (top < bottom)) {
            canvas.drawText(aLine, _pos, i, left, top, titlePaint);
        }
    }

    /**
     * Draws the recommend badge at the top-left when recommend is set, loading the bitmap once
     * through the shared loader. Nothing is drawn if loading returns null.
     */
    private void drawRecommendBadge(Canvas canvas) {
        if (!recommend) {
            return;
        }
        if (recommendBadge == null) {
            recommendBadge = VolleyLoader.getInstance().get(context, R.drawable.cover_recommend);
        }
        if (recommendBadge == null) {
            return;
        }
        // At full size the badge sits badgeEdge in from the top and left. In compact mode both the
        // inset and the bitmap size are scaled by 0.4; for example, a 50 px wide bitmap with a 10
        // px edge spans from left+4 to left+20.
        Rect badgeRect = !compact ? new Rect(getBounds().left + badgeEdge,
                getBounds().top + badgeEdge, getBounds().left
                        + recommendBadge.getWidth(), getBounds().top
                        + badgeEdge + recommendBadge.getHeight()) : new Rect(
                getBounds().left + (int) (badgeEdge * 0.4f),
                getBounds().top + (int) (badgeEdge * 0.4f), getBounds().left
                        + (int) (recommendBadge.getWidth() * 0.4f), getBounds().top
                        + (int) (badgeEdge * 0.4f)
                        + (int) (recommendBadge.getHeight() * 0.4f));
        canvas.drawBitmap(recommendBadge, null, badgeRect, null);
    }

    /**
     * Draws the category label centred near the bottom, with a short divider line on each side;
     * the label text is looked up once and cached.
     */
    private void drawCategoryLabel(Canvas canvas) {
        if (this.categoryLabel == null) {
            this.categoryLabel = BitmapUtil.getCoverLabel(this.bookStatus,
                    this.categoryKey);
        }
        if (TextUtils.isEmpty(this.categoryLabel)) {
            return;
        }
        initLabelPaint();
        // x is half the width because labelPaint uses centre alignment, so the text is centred on
        // x.
        int x = getBounds().width() / 2;
        int leftMargin = (int) this.labelPaint.descent();
        // The baseline is lifted by the descent plus a margin (6 dp compact, 10 dp full) so
        // descenders stay inside the cover.
        int y = getBounds().bottom - leftMargin;
        y -= (this.compact ? marginSmall : marginLarge);
        canvas.drawText(this.categoryLabel, x, y, this.labelPaint);
        Rect bounds = new Rect();
        this.labelPaint.getTextBounds(this.categoryLabel, 0,
                this.categoryLabel.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = (int) (Math.abs(this.labelPaint.ascent()) + this.labelPaint.descent());
        // Compact mode halves both the divider length and its gap from the text with a right
        // shift.
        int dividerWidth_ = this.compact ? dividerWidth >> 1
                : dividerWidth;
        int centerStartX = (getBounds().width() - textWidth) / 2;
        int gap = this.compact ? gapSmall >> 1 : gapSmall;
        // ascent is negative, so baseline plus ascent is the text top, and adding half the height
        // gives the vertical centre for the dividers. For example, baseline 200, ascent -30 and
        // descent 8 give a height of 38 and a centre of 189.
        float textCY = y + this.labelPaint.ascent() + textHeight / 2;
        // The left divider ends gap pixels before the text start; the right one mirrors it after
        // the text end.
        canvas.drawLine(centerStartX - gap - dividerWidth_, textCY,
                centerStartX - gap, textCY, this.labelPaint);
        int _pos = gap;
        float rTextCY = textCY;
        canvas.drawLine(centerStartX + textWidth + _pos, rTextCY,
                centerStartX + textWidth + _pos + dividerWidth_, rTextCY,
                this.labelPaint);
    }

    /**
     * Paints the cover in two layers. The fallback bitmap and category label are drawn when there
     * is no valid loaded image or while a fade runs, so they show through as the loaded image
     * comes in. The loaded image is then drawn over them at the current alpha.
     */
    private void drawCover(Canvas canvas) {
        Bitmap loadedBitmap = null;
        if (coverDrawable != null) {
            loadedBitmap = coverDrawable.getBitmap();
        }
        if ((BitmapUtil.isInvalid(loadedBitmap)) || this.alpha < 1.0F) {
            if ((this.coverBitmap != null) && (this.bitmapPaint != null)) {
                if (this.useShader) {
                    if (this.useShader) {
                        canvas.setDrawFilter(this.drawFilter);
                        if (this.pageShader == null) {
                            this.pageShader = new BitmapShader(this.coverBitmap,
                                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        }
                        if (this.shaderMatrix == null) {
                            this.shaderMatrix = new Matrix();
                        }
                        // The shader maps the bitmap onto the bounds; a 90 x 120 bitmap in 180 x
                        // 240 bounds gives a scale of 2 on each axis. Drawing a rounded rectangle
                        // with the shader rounds the corners by cornerRadius.
                        this.drawRectF.set(getBounds());
                        float f1 = this.drawRectF.height()
                                / this.coverBitmap.getHeight();
                        float f2 = this.drawRectF.width()
                                / this.coverBitmap.getWidth();
                        this.shaderMatrix.setScale(f2, f1);
                        this.shaderMatrix.preTranslate(this.drawRectF.left,
                                this.drawRectF.top);
                        this.pageShader.setLocalMatrix(this.shaderMatrix);
                        this.bitmapPaint.setShader(this.pageShader);
                        canvas.drawRoundRect(this.drawRectF, this.cornerRadius, this.cornerRadius,
                                this.bitmapPaint);
                    } else {
                        canvas.drawBitmap(this.coverBitmap, null, getBounds(),
                                this.bitmapPaint);
                    }
                }
            }
            // The label is drawn only in the fallback path, so a fully shown loaded cover hides
            // it.
            drawCategoryLabel(canvas);
        }
        if ((!BitmapUtil.isInvalid(loadedBitmap))
                && (coverDrawable != null)) {
            coverDrawable.setColorFilter(colorFilter);
            coverDrawable.setBounds(getBounds());
            // Clamped so the alpha byte below stays within 255.
            if (this.alpha > 1.0F) {
                this.alpha = 1.0F;
            }
            coverDrawable.setAlpha((int) (this.alpha * 255.0F));
            // bitmapPaint carries the fade because the loaded image is drawn through its shader
            // rather than through coverDrawable.
            this.bitmapPaint.setAlpha((int) (this.alpha * 255.0F));
            // Any Throwable from the draw calls is caught, so a failing frame only skips the
            // loaded image, and the alpha reset below still runs.
            try {
                if (useShader) {
                    canvas.setDrawFilter(this.drawFilter);

                    if (this.coverShader == null) {
                        this.coverShader = new BitmapShader(loadedBitmap,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    }
                    if (this.shaderMatrix == null) {
                        this.shaderMatrix = new Matrix();
                    }
                    this.drawRectF.set(getBounds());
                    float f3 = this.drawRectF.height()
                            / loadedBitmap.getHeight();
                    float f4 = this.drawRectF.width()
                            / loadedBitmap.getWidth();
                    this.shaderMatrix.setScale(f4, f3);
                    this.shaderMatrix.preTranslate(this.drawRectF.left,
                            this.drawRectF.top);
                    this.coverShader.setLocalMatrix(this.shaderMatrix);
                    this.bitmapPaint.setShader(this.coverShader);
                    // Compact covers use a fixed 4 dp corner instead of cornerRadius.
                    if (this.compact) {
                        canvas.drawRoundRect(drawRectF, Util.dipToPixel2(4),
                                Util.dipToPixel2(4), this.bitmapPaint);
                    } else {
                        canvas.drawRoundRect(this.drawRectF,
                                this.cornerRadius, this.cornerRadius,
                                this.bitmapPaint);
                    }
                } else {
                    canvas.drawBitmap(loadedBitmap, null, getBounds(),
                            this.bitmapPaint);
                }
            } catch (Throwable ignored) {
            }
            // Restores full opacity so the next fallback draw through the same paint is not faded.
            this.bitmapPaint.setAlpha(255);
        }
    }

    /**
     * Fills the bounds with a radial gradient from glowCenterColor, at a point 0.3 of the width
     * across, to glowEdgeColor at the farthest corner. For example, 90 x 120 bounds give a centre
     * of (27, 24.75) and a radius of about 114.2. The gradient is built once, so it keeps the
     * first size.
     */
    private void drawVignette(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        this.glowCenterX = (width * 0.3F);
        this.glowCenterY = (width * 0.275F);
        this.glowRadius = (float) Math.sqrt((width - this.glowCenterX)
                * (width - this.glowCenterX)
                + (height - this.glowCenterY) * (height - this.glowCenterY));
        if (this.glowRadius <= 0.0F) {
            return;
        }
        if (this.glowGradient == null) {
            this.glowGradient = new RadialGradient(this.glowCenterX,
                    this.glowCenterY, this.glowRadius, this.glowCenterColor,
                    this.glowEdgeColor, Shader.TileMode.CLAMP);
            this.glowPaint.setShader(this.glowGradient);
        }
        canvas.drawRect(getBounds(), this.glowPaint);
    }


    /**
     * Draws a download indicator: a tinted veil over the cover, a circular background and track,
     * then a progress arc and an icon chosen by downloadState.status. Nothing is drawn without a
     * record or for status 0 or 4. centerX and centerY come from layout.
     */
    private void drawProgress(Canvas canvas) {
    	if(downloadState == null){
    		return;
    	}
        if ((downloadState.status == 0)
                || (4 == downloadState.status)) {
            return;
        }
        // Stroke sizes come from initStrokePaint, so it must run before initArcPaint reads
        // strokeWidth.
        initStrokePaint();
        initFillPaint();
        initArcPaint();
        // The veil rectangle starts at 0,0 and covers the bounds size.
        this.bgRect.set(0, 0, getBounds().width(), getBounds().height());
        this.fillPaint.setColor(-1291845633);
        canvas.drawRect(this.bgRect, this.fillPaint);
        // reset clears earlier settings, so anti-alias, stroke style and round joins and caps are
        // set again; the stroke width is restored further down.
        this.strokePaint.reset();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        if (downloadState.progress > 1.0f) {
            downloadState.progress = 1.0f;
        }
        if (progressDrawable == null) {
            progressDrawable = (GradientDrawable) (APP.getResources().getDrawable(R.drawable.progress_bookshelf_cicle));
        }
        bgRect.set(centerX - progressRadius, centerY - progressRadius, centerX
                + progressRadius, centerY + progressRadius);
        progressDrawable.setBounds(bgRect);
        progressDrawable.draw(canvas);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(context.getResources().getColor(
                R.color.search_harf_transparent_bg));
        // The track rectangle is widened by half the stroke on each side, so the stroke lies just
        // outside the background circle.
        arcRect.set(centerX - progressRadius - strokeWidth / 2,
                centerY - progressRadius - strokeWidth / 2, centerX
                + progressRadius + strokeWidth / 2, centerY
                + progressRadius + strokeWidth / 2);
        // A full 360° track in the half-transparent colour; the coloured arc is drawn on top of
        // it.
        canvas.drawArc(arcRect, -90f, 360f, false, arcPaint);
        this.strokePaint.setShader(null);
        this.strokePaint.setMaskFilter(null);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint
                .setColor(ThemeManager.getInstance() .getColor(
                        R.color.theme_book_cover_download_color));
        switch (downloadState.status) {
        case 2:
            arcPaint.setColor(ThemeManager.getInstance().getColor(
                    R.color.theme_book_cover_download_color));
            // The arc starts at the top (-90°) and runs clockwise; a progress of 0.25 sweeps 90°
            // and ends at the right side.
            canvas.drawArc(arcRect, -90f, 360f * downloadState.progress, false,
                    arcPaint);
            // Three lines close a triangle pointing right. It spans 2/5 of the radius above and
            // below the centre, with its left edge arrowInset left of the centre and its tip
            // arrowLength to the right of that edge.
            canvas.drawLine(centerX - arrowInset, centerY - 2 * progressRadius
                    / 5, centerX - arrowInset + arrowLength, centerY,
                    strokePaint);
            canvas.drawLine(centerX - arrowInset + arrowLength, centerY,
                    centerX - arrowInset, centerY + 2 * progressRadius / 5,
                    strokePaint);
            canvas.drawLine(centerX - arrowInset, 2 * progressRadius / 5
                    + centerY, centerX - arrowInset, centerY - 2
                    * progressRadius / 5, strokePaint);
            break;
        case 1:
            arcPaint.setColor(ThemeManager.getInstance().getColor(
                    R.color.theme_book_cover_download_color));
            canvas.drawArc(arcRect, -90f, 360f * downloadState.progress, false,
                    arcPaint);
            // Two vertical bars a quarter radius either side of the centre, each 4/5 of the radius
            // tall.
            canvas.drawLine(centerX - progressRadius / 4, 2 * progressRadius
                    / 5 + centerY, centerX - progressRadius / 4, centerY - 2
                    * progressRadius / 5, strokePaint);
            canvas.drawLine(centerX + progressRadius / 4, 2 * progressRadius
                    / 5 + centerY, centerX + progressRadius / 4, centerY - 2
                    * progressRadius / 5, strokePaint);
            break;

        case 3:
            // No progress arc here, just two lines from the centre: one up by 2/3 of the radius,
            // and one right by half the radius and down by a third.
            canvas.drawLine(centerX, centerY, centerX, centerY - 2
                    * progressRadius / 3, strokePaint);
            canvas.drawLine(centerX, centerY, centerX + progressRadius / 2,
                    centerY + progressRadius / 3, strokePaint);
            break;
        }
    }


    /**
     * Draws the status overlay at the bottom right when hasDetail is set, imageStatus is not
     * Normal and bookStatus is not 29. The overlay is sized in its own coordinates from 0,0, and
     * the canvas is translated so its right edge meets the cover's width and its bottom the
     * cover's height. save and restore keep that translation from reaching later layers.
     */
    private void drawStatusOverlay(Canvas canvas){
        if(hasDetail && imageStatus != BookImageView.ImageStatus.Normal && bookStatus != 29){
            if(statusOverlay == null){
                statusOverlay = new AddLocalBookDrawable();
            }

            canvas.save();

            // Compact mode shrinks the corner radius, padding and height to three quarters.
            // Screens with density up to 1.5 get a wider overlay: 8/9 of the width in compact mode
            // and 3/5 otherwise, against 2/3 and 1/2 above that density.
            if(compact){
                statusOverlay.updateLayout(compact,AddLocalBookDrawable.CORNER_RADIUS * 3 / 4,AddLocalBookDrawable.PADDING * 3 / 4);
                if(APP.getResources().getDisplayMetrics().density <= 1.5){
                    statusOverlay.setBounds(0,0,getBounds().width() * 8 / 9,AddLocalBookDrawable.ICON_SIZE * 3 / 4);
                    canvas.translate(getBounds().width()/9, getBounds().height() - AddLocalBookDrawable.ICON_SIZE * 3 / 4);
                }else{
                    statusOverlay.setBounds(0,0,getBounds().width()*2/3,AddLocalBookDrawable.ICON_SIZE * 3 / 4);
                    canvas.translate(getBounds().width()/3, getBounds().height() - AddLocalBookDrawable.ICON_SIZE * 3 / 4);
                }
            }else{
                statusOverlay.updateLayout(compact,AddLocalBookDrawable.CORNER_RADIUS,AddLocalBookDrawable.PADDING);
                if(APP.getResources().getDisplayMetrics().density <= 1.5){
                    statusOverlay.setBounds(0,0,getBounds().width()*3/5,AddLocalBookDrawable.ICON_SIZE);
                    canvas.translate(getBounds().width()*2/5, getBounds().height() - AddLocalBookDrawable.ICON_SIZE);
                }else{
                    // Example: a 200 px cover gets a 100 px overlay translated 100 px right, so it
                    // spans 100 to 200.
                    statusOverlay.setBounds(0,0,getBounds().width()/2,AddLocalBookDrawable.ICON_SIZE);
                    canvas.translate(getBounds().width()/2, getBounds().height() - AddLocalBookDrawable.ICON_SIZE);
                }
            }
            statusOverlay.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the serial badge at the top-left when serial is set, unless readState or mode is 1.
     * Compact mode moves the inset to 0.6 of badgeEdge and halves the bitmap size.
     */
    private void drawSerialBadge(Canvas canvas) {
        if(readState == 1){
            return;
        }
        if(mode == 1){
            return;
        }

        if (!serial) {
            return;
        }
        if (serialBadge == null) {
            serialBadge = VolleyLoader.getInstance().get(context,
                    R.drawable.cover_serial);
        }
        if (serialBadge == null) {
            return;
        }
        Rect rect = !this.compact ? new Rect(getBounds().left + badgeEdge, getBounds().top
                + badgeEdge, getBounds().left + badgeEdge + serialBadge.getWidth(),
                getBounds().top + badgeEdge + serialBadge.getHeight()) : new Rect(getBounds().left
                + (int) (badgeEdge * 0.6f), getBounds().top
                + (int) (badgeEdge * 0.6f), getBounds().left
                + (int) (badgeEdge * 0.6f)
                + (int) (serialBadge.getWidth() * 0.5f), getBounds().top
                + (int) (badgeEdge * 0.6f)
                + (int) (serialBadge.getHeight() * 0.5f));
        canvas.drawBitmap(serialBadge, null, rect, null);
    }

    /**
     * Draws the finished badge only when downloadStatus is 1 and neither the serial nor the
     * recommend flag is set, since all three badges share the top-left corner; readState 1 hides
     * it. The local variable holds the cached field only in that case.
     */
    private void drawFinishedBadge(Canvas canvas) {
        if(readState == 1){
            return;
        }
        if (serial || recommend) {
            return;
        }
        Bitmap finishedBadge = null;
        if (downloadStatus == 1) {
            if (this.finishedBadge == null) {
                this.finishedBadge = VolleyLoader.getInstance().get(context,
                        R.drawable.cover_finished);
            }
            finishedBadge = this.finishedBadge;
        }
        if (finishedBadge == null) {
            return;
        }
        Rect rect = !this.compact ? new Rect(getBounds().left + badgeEdge, getBounds().top
                + badgeEdge, getBounds().left + badgeEdge + finishedBadge.getWidth(),
                getBounds().top + badgeEdge + finishedBadge.getHeight()) : new Rect(getBounds().left
                + (int) (badgeEdge * 0.4f), getBounds().top
                + (int) (badgeEdge * 0.4f), getBounds().left
                + (int) (badgeEdge * 0.4f)
                + (int) (finishedBadge.getWidth() * 0.4f), getBounds().top
                + (int) (badgeEdge * 0.4f)
                + (int) (finishedBadge.getHeight() * 0.4f));
        canvas.drawBitmap(finishedBadge, null, rect, null);
    }

    /**
     * For bookStatus 26 or 27, draws the voice animation translated to voiceRect when it is
     * showing, or else the static voice bitmap scaled into voiceRect. voiceRect is built only in
     * layout, so layout must first run with one of those statuses.
     */
    private void drawVoiceBadge(Canvas canvas) {
        if (bookStatus == 26 || bookStatus == 27) {
            if ((voiceShowing) && (voiceAnimation != null)) {
                canvas.save();
                canvas.translate(voiceRect.left, voiceRect.top);
                voiceAnimation.draw(canvas);
                canvas.restore();
            } else {
                if (voiceBadge == null) {
                    voiceBadge = VolleyLoader.getInstance().get(context,
                            R.drawable.cover_voice);
                }
                if (voiceBadge != null) {
                    canvas.drawBitmap(voiceBadge, null, voiceRect, null);
                }
            }
        } else {
            return;
        }
    }
    /**
     * Sets the defaults every constructor needs: the bitmap paint with its flags, the glow
     * colours, full alpha, the draw filter and the shared drawing rectangle.
     */
    private void initPaints(Context context) {
        this.bitmapPaint = new Paint(6);
        this.glowPaint = new Paint();
        this.glowCenterColor = 0;
        this.glowEdgeColor = 503316480;
        this.alpha = 1.0F;
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        this.drawRectF = new RectF();
    }

    /**
     * Runs once per drawable; compact mode halves the text size and insets. titleRight is the
     * right edge minus 5/3 of titleLeft, so a 30 px titleLeft on a cover ending at 200 gives 150,
     * used as the width limit for each line.
     */
    private void initTitlePaint() {
        if (this.titlePaint != null) {
            return;
        }
        if (this.compact) {
            this.titleSize = titleTextSize >> 1;
            this.titleLeft = smallIconSize >> 1;
            this.titleTop = largeIconSize >> 1;
            this.titleRight = (getBounds().right - this.titleLeft * 5 / 3);
        } else {
            this.titleSize = titleTextSize;
            this.titleLeft = smallIconSize;
            this.titleTop = largeIconSize;
            this.titleRight = (getBounds().right - this.titleLeft * 5 / 3);
        }
        this.titlePaint = new TextPaint(1);
        this.titlePaint.setTextSize(this.titleSize);
        this.titlePaint.setColor(this.context.getResources().getColor(
                R.color.color_book_name_color));
    }

    /**
     * Sets the ring sizes once from compact: the full values normally, or in compact mode 0.45 of
     * the arrow inset and 0.4 of the arrow length and radius.
     */
    private void initStrokePaint() {
        if (this.strokePaint != null) {
            return;
        }
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        if (this.compact) {
            this.strokeWidth = strokeNarrow;
            this.arrowInset = ((int) (arrowInset2 * 0.45F));
            this.arrowLength = ((int) (arrowSize * 0.4F));
            this.progressRadius = ((int) (progressRadiusBase * 0.4F));
        } else {
            this.strokeWidth = strokeWide;
            this.arrowInset = arrowInset2;
            this.arrowLength = arrowSize;
            this.progressRadius = progressRadiusBase;
        }
    }

    /**
     * Takes its stroke width from strokeWidth at creation; drawProgress sets it again before each
     * use.
     */
    private void initArcPaint() {
        if (this.arcPaint != null) {
            return;
        }
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStrokeWidth(this.strokeWidth);
        this.arcPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Fetches each of the four edge bitmaps only while its field is still null, so repeated calls
     * do nothing once all are loaded.
     */
    private void loadShaderBitmaps() {
        if(innerShaderLeft == null){
            innerShaderLeft = VolleyLoader.getInstance().get(
                    APP.getAppContext(),R.drawable.bookshelf_inner_shader_left);
        }
        if(innerShaderRight == null){
            innerShaderRight = VolleyLoader.getInstance().get(
                    APP.getAppContext(),R.drawable.bookshelf_inner_shader_right);
        }
        if(innerShaderTop == null){
            innerShaderTop = VolleyLoader.getInstance().get(
                    APP.getAppContext(),R.drawable.bookshelf_inner_shader_top);
        }
        if(innerShaderBottom == null){
            innerShaderBottom = VolleyLoader.getInstance().get(
                    APP.getAppContext(),R.drawable.bookshelf_inner_shader_bottom);
        }
    }
    private void initFillPaint() {
        if (this.fillPaint != null) {
            return;
        }
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Built once with centre alignment, which drawCategoryLabel relies on for positioning; compact
     * mode halves the text size and stroke width.
     */
    private void initLabelPaint() {
        if (this.labelPaint == null) {
            this.labelPaint = new TextPaint(1);
            if (this.compact) {
                this.labelPaint.setTextSize(labelTextSize >> 1);
                this.labelPaint.setStrokeWidth(strokeThin >> 1);
            } else {
                this.labelPaint.setTextSize(labelTextSize);
                this.labelPaint.setStrokeWidth(strokeThin);
            }
            this.labelPaint.setTextAlign(Paint.Align.CENTER);
            this.labelPaint.setColor(this.context.getResources().getColor(
                    R.color.color_book_type_color));
        }
    }

    /**
     * Stops the voice animation but keeps it, so startAnimation can resume it.
     */
    public void pauseAnimation() {
        if (this.voiceAnimation != null) {
            this.voiceAnimation.stopAnimation();
        }
    }
    /**
     * Stops and drops the voice animation and clears voiceShowing, so drawVoiceBadge falls back to
     * the static bitmap.
     */
    public void releaseAnimation() {
        if (this.voiceAnimation != null) {
            this.voiceShowing = false;
            this.voiceAnimation.stopAnimation();
            this.voiceAnimation = null;
        }
    }
    public void startAnimation() {
        if (this.voiceAnimation != null){
            this.voiceAnimation.startAnimation();
        }
    }

    public void setFavorite(boolean favorite) {
    }

    public void setHasRead(boolean hasRead) {
    }

    public void setSingle(boolean single) {
    }

    public void setNeedUpdate(boolean needUpdate) {
    }

    public void setCartoon(boolean cartoon) {
    }

    public void setTag(String tag) {
    }

    public void setCartoonTag(String text) {
        this.continueReadText = text;
    }

    public void resetState() {
        this.highlighted = false;
        this.checked = false;
        this.fadeProgress = 1.0f;
        this.needAnim = false;
    }

    /**
     * The flag is not stored; every call just requests a redraw.
     */
    public void setNeedRefresh(boolean needRefresh) {
        invalidateSelf();
    }

    /**
     * Turning the fade on restarts it from fully transparent; turning it off leaves fadeProgress
     * and alpha as they are.
     */
    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
        if (needAnim) {
            this.fadeProgress = 0f;
        }
    }

    /**
     * Prefers the loaded image and falls back to the constructor bitmap, which may be null.
     */
    public Bitmap getCoverBitmap() {
        return coverDrawable != null ? coverDrawable.getBitmap() : coverBitmap;
    }

    public int getCoverWidth() {
        return getBounds().width();
    }

    public int getCoverHeight() {
        return getBounds().height();
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }
    public void setType(byte bookType) {
        this.bookType = bookType;
    }
    public void setDownloadStatus(int status) {
        this.downloadStatus = status;
    }
    /**
     * A null or invalid image clears the loaded cover, so drawCover and drawTitle go back to the
     * fallback bitmap and title.
     */
    public void setCoverImage(Bitmap coverImage) {
        this.coverDrawable = null;
        if (!BitmapUtil.isInvalid(coverImage)) {
            this.coverDrawable = new BitmapDrawable(coverImage);
        }
    }
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setReadState(int state){
        this.readState = state;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public void setSerial(boolean isRelease) {
        this.serial = isRelease;
    }

    public void setImageStatus(BookImageView.ImageStatus status){
        imageStatus = status;
    }

    /**
     * Sets scale for the voice rectangle and animation, so call it before layout and setVoiceMode.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
        scale = 1f;
        if (compact) {
            scale = 0.6f;
        }
    }

    public void setRecommend(boolean isRecommend) {
        this.recommend = isRecommend;
    }

    /**
     * Creates and starts a new animation sized to voiceRect, so layout must have built voiceRect
     * first. Passing false only hides an existing animation without stopping it.
     */
    public void setVoiceMode(boolean isVoice, View view) {
        this.voiceShowing = isVoice;
        if (isVoice) {
            voiceAnimation = new RingLoadingDrawable(view, scale);
            voiceAnimation.setBounds(voiceRect);
            voiceAnimation.startAnimation();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Fade steps: fadeProgress climbs 0, 0.15, 0.30 and so on, reaching 1 on the seventh
        // frame, which turns needAnim off. Each step calls invalidateSelf to request the next
        // frame.
        if (needAnim) {
            // Fades the cover in over a few frames after setNeedAnim(true).
            this.alpha = fadeProgress;
            fadeProgress = Math.min(1.0f, fadeProgress + 0.15f);
            if (fadeProgress >= 1.0f) {
                needAnim = false;
            }
            invalidateSelf();
        }
        // Layers are painted back to front: the cover, then the text and overlays, with the badges
        // last so they sit on top.
        drawCover(canvas);
        drawTitle(canvas);
        drawStatusOverlay(canvas);
        drawProgress(canvas);
        drawSerialBadge(canvas);
        drawFinishedBadge(canvas);
        drawVoiceBadge(canvas);
        drawRecommendBadge(canvas);
        drawExtraA(canvas);
        drawExtraB(canvas);
        drawExtraC(canvas);
    }

    /**
     * Intrinsic and minimum sizes follow only the constructor bitmap and are 0 without it,
     * whatever image was loaded later.
     */
    @Override
    public int getIntrinsicHeight() {
        return this.coverBitmap == null ? 0 : this.coverBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.coverBitmap == null ? 0 : this.coverBitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.coverBitmap == null ? 0 : this.coverBitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.coverBitmap == null ? 0 : this.coverBitmap.getWidth();
    }

    public Bitmap toBitmap() {
        setColorFilter(null);
        this.alpha = 1.0f;
        int w = BookImageView.mSingleBookWidth;
        int h = BookImageView.mSingleBookHeight;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout(0, 0, w, h);
        drawCover(canvas);
        drawTitle(canvas);
        drawProgress(canvas);
        drawSerialBadge(canvas);
        drawFinishedBadge(canvas);
        drawVoiceBadge(canvas);
        drawRecommendBadge(canvas);
        drawExtraA(canvas);
        drawExtraB(canvas);
        return bitmap;
    }

    public int getDisplayHeight() {
        return getBounds().height();
    }

    public int getDisplayWidth() {
        return getBounds().width();
    }

    /**
     * Alpha from callers is ignored; opacity comes from the alpha field driven by the fade.
     */
    @Override
    public void setAlpha(int arg0) {
    }

    /**
     * Stored for the loaded cover's drawable and applied to bitmapPaint, which draws both cover
     * layers.
     */
    @Override
    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        bitmapPaint.setColorFilter(filter);
    }


    /**
     * Sets the bounds and caches their centre for the progress ring. For bookStatus 26 or 27 it
     * also builds the voice badge square, shadowSize times scale on a side, at the bottom-left,
     * shifted right and up by shadowInset times scale. With 40 px and 6 px at scale 1, it spans
     * left+6 to left+46 and bottom-46 to bottom-6.
     */
    public void layout(int left, int top, int right, int bottom) {
        this.setBounds(left, top, right, bottom);
        this.centerX = getBounds().centerX();
        this.centerY = getBounds().centerY();
        this.boundsRect = new Rect(left, top, right, bottom);
        if ((this.bookStatus == 26) || (this.bookStatus == 27)) {
            this.voiceRect = new Rect(left, (int) (bottom - shadowSize * this.scale ), (int) (left + shadowSize * this.scale), bottom);
            Rect rect = this.voiceRect;
            rect.offset((int) (shadowInset * this.scale), (int) (-shadowInset * this.scale));
            this.voiceRectF = new RectF(this.voiceRect);
            this.shadowWidth = ((int) (Util.dipToPixel2(IreaderApplication.getInstance(), 2) * this.scale));
            this.voicePaint = new Paint(1);
            this.voicePaint.setColor(-16777216);
            this.voicePaint.setDither(true);
        }
    }

    private void drawExtraA(Canvas canvas) {

    }

    private void drawExtraB(Canvas canvas) {

    }

    private void drawExtraC(Canvas canvas) {

    }

    public boolean isCompact() {
        return this.compact;
    }
}
