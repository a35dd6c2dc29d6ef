package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import barcode.CameraManager;

public class ViewfinderView extends View {
    private static final int LINE_STEP = 6;

    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScanning;
    private int mLineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x99 over black gives a partly see-through dark mask.
        mMaskPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.GREEN);
    }

    public void refreshScanLine(boolean cameraOpen, boolean decoding) {
        // The line is drawn and moved only while the camera is open and decoding; otherwise this
        // call only asks for a redraw, which hides the line.
        mScanning = cameraOpen && decoding;
        if (mScanning) {
            mLineOffset += LINE_STEP;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Four bands cover everything outside the frame: full-width bands above and below, and
        // side strips only between frame.top and frame.bottom, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mMaskPaint);
        canvas.drawRect(0, frame.bottom, width, height, mMaskPaint);
        // Each bracket arm is a tenth of the frame width and 6 px thick, so a 500 px wide frame
        // gets 50 px arms.
        int corner = frame.width() / 10;
        int thick = 6;
        // Each pair of rectangles draws one horizontal and one vertical arm that meet at a frame
        // corner.
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, mFramePaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, mFramePaint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, mFramePaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, mFramePaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, mFramePaint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, mFramePaint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, mFramePaint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, mFramePaint);
        // The height check avoids taking a remainder by zero.
        if (mScanning && frame.height() > 0) {
            // The offset wraps by the frame height: with a height of 400 and an offset of 402, the
            // 2 px line sits 2 px below frame.top.
            int y = frame.top + mLineOffset % frame.height();
            canvas.drawRect(frame.left + thick, y, frame.right - thick, y + 2, mFramePaint);
        }
    }
}
