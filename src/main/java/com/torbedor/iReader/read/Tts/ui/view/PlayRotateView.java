/*
 * Draws a round cover image that turns while playing, over a ring split into two arcs by the
 * progress, with a grey placeholder circle while no usable bitmap is set. The cover is painted
 * through a BitmapShader scaled to fill the area without distortion and drawn as a circle on a
 * canvas turned by angle. An endless 11 s linear animator adds up to 360 degrees to pausedAngle,
 * so pausing and then starting again continues from the angle where it stopped. A 500 ms crossfade
 * swaps the alphas of the placeholder and cover paints when a new bitmap is set with animation.
 */
package com.torbedor.iReader.read.Tts.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.tools.Util;

public class PlayRotateView extends CoverView {

    public Paint coverPaint;
    public Paint placeholderPaint;
    public Paint progressTrackPaint;
    public Paint progressPaint;

    private static final int COVER_FADE_DURATION_MS = 500;
    private static final int ROTATE_DURATION_MS = 11000;
    /**
     * Evaluated once when the class loads, using the display density known at that moment.
     */
    private static final int STROKE_WIDTH = Util.dipToPixel2(4);
    private static final Paint DEFAULT_PAINT = new Paint();

    private int progressAngle;
    private RectF progressRect;
    private RectF coverRect;
    private Rect boundsRect;

    private Matrix shaderMatrix;

    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeAnimator;

    private float angle;
    private float pausedAngle;

    private Bitmap coverBitmap;

    public PlayRotateView(Context context) {
        this(context, null);
        initPaints();
    }

    public PlayRotateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public PlayRotateView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * CoverView's own onDraw is not called. The ring is drawn first, the placeholder only when
     * there is no usable bitmap, and the cover last on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawProgress(canvas);
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            drawPlaceholder(canvas);
        }
        drawCover(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCoverBitmap(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCoverBitmap(false);
    }

    /**
     * Starts from a copy of DEFAULT_PAINT and replaces its flags with the given ones plus
     * dithering.
     */
    public Paint createPaint(int flags) {
        Paint paint = new Paint(DEFAULT_PAINT);
        paint.setFlags(flags | Paint.DITHER_FLAG);
        return paint;
    }

    /**
     * Half the cover width less half the stroke. Example: with no padding, a 144px view with a
     * 12px stroke has a 138px coverRect (inset by 6 each side), giving 69 - 6 = 63.
     */
    private float getCoverRadius() {
        float offset = STROKE_WIDTH / 2f;
        return coverRect.width() / 2 - offset;
    }

    private void initPaints() {
        coverPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressTrackPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressTrackPaint.setStyle(Paint.Style.STROKE);
        progressTrackPaint.setStrokeWidth(STROKE_WIDTH);
        progressTrackPaint.setColor(getResources().getColor(R.color.color_FFCCCCCC));
        progressPaint = createPaint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setColor(getResources().getColor(R.color.color_F2919499));
        boundsRect = new Rect();
        // 进度区域与封面区域共用同一个RectF
        progressRect = coverRect = new RectF();
        placeholderPaint.setColor(Color.parseColor("#cccccc"));
        shaderMatrix = new Matrix();
        rotateAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(ROTATE_DURATION_MS);
        // The angle keeps growing past 360 across pauses; canvas.rotate accepts any number of
        // degrees.
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                angle = pausedAngle + (fraction * 360);
                invalidate();
            }
        });
    }

    /**
     * The angle is stored before cancelling so the next start, whose fraction begins at 0,
     * continues from here instead of jumping back.
     */
    private void pauseRotation() {
        pausedAngle = angle;
        rotateAnimator.cancel();
        invalidate();
    }

    private void startRotation() {
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void drawCover(Canvas canvas) {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // Turning the canvas around the center turns the shader's image inside the circle; the
        // circle's outline stays the same.
        canvas.rotate(angle, coverRect.centerX(), coverRect.centerY());
        canvas.drawCircle(coverRect.centerX(), coverRect.centerY(), getCoverRadius(), coverPaint);
        canvas.restore();
    }

    private void drawPlaceholder(Canvas canvas) {
        canvas.drawCircle(boundsRect.centerX(), coverRect.centerY(), getCoverRadius(), placeholderPaint);
    }

    /**
     * Both arcs start at the top (-90 degrees): the track paint covers the progress part and the
     * progress paint the rest. Example: progress 25 gives progressAngle 90, so the track arc runs
     * from -90 over 90 degrees and the other from 0 over 270.
     */
    private void drawProgress(Canvas canvas) {
        canvas.drawArc(progressRect, -90f, progressAngle, false, progressTrackPaint);
        canvas.drawArc(progressRect, progressAngle - 90f, 360 - progressAngle, false, progressPaint);
    }

    /**
     * Bounds are updated even without a bitmap; in that case the alphas stay as they were and only
     * the placeholder is drawn.
     */
    private void updateCoverBitmap(boolean startFadeAnim) {
        updateBounds();
        if (coverBitmap == null) {
            return;
        }
        BitmapShader shader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        coverPaint.setShader(shader);
        shaderMatrix.set(null);

        float scale;
        float dx = 0, dy = 0;
        shaderMatrix.reset();
        if (coverBitmap != null) {
            float width = coverBitmap.getWidth();
            float height = coverBitmap.getHeight();
            float widthProduct = width * coverRect.height();
            float heightProduct = coverRect.width() * height;

            // Compares aspect ratios by cross products and scales by the side that fills the rect,
            // centering the overflow. Example: a 200x100 bitmap in a 100x100 rect gives 20000 >
            // 10000, so scale = 1 and dx = (100 - 200) / 2 = -50, which shows the middle.
            if (widthProduct > heightProduct) {
                scale = coverRect.height() / height;
                dx = (coverRect.width() - width * scale) * 0.5f;
            } else {
                scale = coverRect.width() / width;
                dy = (coverRect.height() - height * scale) * 0.5f;
            }

            shaderMatrix.setScale(scale, scale);
            // The offset is rounded and the half stroke added, which lines the image up with
            // coverRect's stroke inset when there is no padding.
            shaderMatrix.postTranslate((int) (dx + 0.5f) + STROKE_WIDTH / 2f, (int) (dy + 0.5f) + STROKE_WIDTH / 2f);
            shader.setLocalMatrix(shaderMatrix);
        }
        if (startFadeAnim && coverBitmap != null) {
            startCrossfade();
        } else {
            setCrossfade(1);
        }
    }

    private void startCrossfade() {
        // Resetting first sets the cover to alpha 0 and the placeholder to 255, so every fade
        // starts from the placeholder.
        cancelCrossfade();
        if (fadeAnimator == null) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1f);
            fadeAnimator.setDuration(COVER_FADE_DURATION_MS);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    PlayRotateView.this.applyCrossfade(valueAnimator.getAnimatedFraction());
                }
            });
        }
        if (!fadeAnimator.isRunning()) {
            fadeAnimator.start();
        }
    }

    /**
     * Called when the floating view is detached: the angle goes to zero and both animators stop.
     */
    public void resetState() {
        resetRotation();
        cancelAnimations();
    }

    private void resetRotation() {
        angle = 0;
        pausedAngle = 0;
        rotateAnimator.cancel();
        invalidate();
    }

    /**
     * Leaves the cover fully transparent and the placeholder opaque.
     */
    public void cancelCrossfade() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        setCrossfade(0);
    }

    private void setCrossfade(float pos) {
        // Example: pos 0.5 gives both paints an alpha of 127.
        placeholderPaint.setAlpha(((int) ((1.0f - pos) * 255)));
        coverPaint.setAlpha(((int) (pos * 255)));
        invalidate();
    }

    private void applyCrossfade(float pos) {
        setCrossfade(pos);
    }

    private void updateBounds() {
        boundsRect.set(0, 0, getWidth(), getHeight());
        // Because progressRect is the same object as coverRect, the next line overwrites this
        // padded rect with one inset by a further half stroke, and both the ring and the cover use
        // that result.
        coverRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        progressRect.set(coverRect.left + (STROKE_WIDTH / 2f), coverRect.top + (STROKE_WIDTH / 2f), coverRect.right - (STROKE_WIDTH / 2f), coverRect.bottom - (STROKE_WIDTH / 2f));
    }

    /**
     * Delegates to setCoverDefault.
     */
    public void d() {
        setCoverDefault();
    }

    @Override
    public void setCoverDefault() {
        // Decodes the bundled default cover on each call and fades it in.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tts_cover_default);
        updateCoverBitmap(true);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean anim) {
        coverBitmap = bitmap;
        updateCoverBitmap(anim);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            pauseRotation();
        } else {
            startRotation();
        }
    }

    /**
     * Clamped to 0..100 and turned into degrees, so 50 gives 180. No invalidate is called; the new
     * arc shows on the next redraw.
     */
    public void setProgress(int progress) {
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;
        progressAngle = (int) (progress / 100.0F * 360.0F);
    }

    public void cancelAnimations() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }
}
