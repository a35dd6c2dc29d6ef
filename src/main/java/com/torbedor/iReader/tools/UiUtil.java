/*
 * Static UI helpers: drawing one line of text aligned inside a rectangle, building a
 * pressed/normal state drawable, and showing or hiding the soft keyboard for a view.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UiUtil {

    public static void drawTextLine(Canvas canvas, String text, RectF rect, int gravity, Paint paint, int offsetY) {
        float textWidth = paint.measureText(text);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;

        float x;
        // START and END also mask down to LEFT and RIGHT here, so they align as left and right;
        // CENTER_HORIZONTAL or no horizontal gravity falls through to centering.
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            x = rect.left;
        } else if (horizontal == Gravity.RIGHT) {
            x = rect.right - textWidth;
        } else {
            x = rect.left + (rect.width() - textWidth) / 2;
        }

        float top;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            top = rect.top;
        } else if (vertical == Gravity.BOTTOM) {
            top = rect.bottom - textHeight;
        } else {
            top = rect.top + (rect.height() - textHeight) / 2;
        }
        // drawText takes a baseline, and ascent is negative, so top minus ascent is the baseline.
        // For example, ascent -20 and descent 5 give a height of 25; centered in a rect from 0 to
        // 45, top is 10 and the baseline is 30.
        canvas.drawText(text, x, top - metrics.ascent + offsetY, paint);
    }

    public static Drawable getPressedStatesDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before the empty state set, because StateListDrawable
        // uses the first entry that matches and an empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static void hideVirtualKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void requestVirtualKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Focus comes first because the input method attaches to the focused view;
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
