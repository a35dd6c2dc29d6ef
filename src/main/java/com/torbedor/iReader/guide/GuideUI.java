/*
 * Shows one-time guide overlays: a translucent full-size layer, optionally with a centred hint, is
 * added on top of a container and removed by a tap. Each public show path first checks a per-key
 * flag in the guide_ui preferences, and the private show sets that flag once the layer is
 * attached, so later calls for the same key are skipped. mGuideView holds the current layer, which
 * isShowing, dismiss and getGuideSN all read; dismiss also reports the key to the listener.
 */
package com.torbedor.iReader.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

public class GuideUI {
    /**
     * Preferences file that stores one boolean per guide key; GuideUtil reads and writes it too.
     */
    public static final String PREFS_NAME = "guide_ui";

    /**
     * Receives the guide key after dismiss has removed the layer.
     */
    public interface IDismiss {
        void dismiss(String guideKey);
    }

    public View mGuideView;
    public String mGuideKey;
    public IDismiss mIDismissListener;

    static SharedPreferences getPreferences() {
        return APP.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key never written reads as false, so an unseen guide counts as not shown.
     */
    static boolean hasShown(String guideKey) {
        return getPreferences().getBoolean(guideKey, false);
    }

    public void setmIDismissListener(IDismiss listener) {
        mIDismissListener = listener;
    }

    /**
     * Checks the key now but builds the layer later, in a Runnable posted to the parent's message
     * queue on the UI thread.
     */
    public void postShow(final Activity activity, final View parent, final String guideKey) {
        if (parent == null || hasShown(guideKey)) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                // The activity may have started finishing between posting and running; with a null
                // activity this check is skipped.
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                // Uses the parent itself when it is a ViewGroup, else the activity's content root;
                // with neither, container is null and show returns without doing anything.
                ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent
                        : activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
                show(container, guideKey, null);
            }
        });
    }

    /**
     * Same shown-before check as postShow, but shows at once over the activity's content root with
     * a fixed centred hint.
     */
    public void showGuideReaderCenter(Activity activity, String guideKey) {
        if (activity == null || hasShown(guideKey)) {
            return;
        }
        show((ViewGroup) activity.findViewById(android.R.id.content), guideKey, "点击屏幕中间呼出菜单");
    }

    public void show(Activity activity, View anchor, int[] position, String guideKey) {
        if (activity == null || activity.isFinishing() || hasShown(guideKey)) {
            return;
        }
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        // The layer is added first with its fixed hint text; the steps below only move that hint.
        show(container, guideKey, "长按拖动书籍可以建立文件夹");
        // Stops when no guide is showing or position lacks an x,y pair, leaving the hint centred.
        if (!isShowing() || position == null || position.length < 2) {
            return;
        }
        // The hint TextView is the layer's first child and was added with FrameLayout params,
        // which the cast below relies on.
        View hint = ((ViewGroup) mGuideView).getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hint.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        int[] origin = new int[2];
        container.getLocationInWindow(origin);
        // position is taken in window coordinates; subtracting the container's window origin gives
        // margins inside it, clamped at 0. E.g. position (300, 500) with origin (0, 72) gives
        // margins 300 and 428.
        params.leftMargin = Math.max(0, position[0] - origin[0]);
        params.topMargin = Math.max(0, position[1] - origin[1]);
        hint.setLayoutParams(params);
    }

    private void show(ViewGroup container, String guideKey, String hint) {
        // One layer at a time: a call while a layer is attached does nothing, and its key is not
        // marked.
        if (container == null || isShowing()) {
            return;
        }
        Context context = container.getContext();
        FrameLayout layer = new FrameLayout(context);
        // Semi-transparent black backdrop over the whole container.
        layer.setBackgroundColor(0x99000000);
        if (hint != null) {
            TextView text = new TextView(context);
            text.setText(hint);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            layer.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // A tap anywhere on the layer dismisses it; having a click listener also makes the layer
        // consume taps meant for the views beneath.
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGuideView = layer;
        mGuideKey = guideKey;
        // The key is marked only after the layer is attached, so a call that returns early leaves
        // it unmarked; apply writes to disk asynchronously.
        getPreferences().edit().putBoolean(guideKey, true).apply();
    }

    public boolean isShowing() {
        // A layer that was removed by other means has no parent and counts as not showing.
        return mGuideView != null && mGuideView.getParent() != null;
    }

    public void dismiss() {
        if (mGuideView == null) {
            return;
        }
        // Detaches the layer only if it is still attached; clearing mGuideView afterwards lets the
        // next show go ahead.
        if (mGuideView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
        }
        mGuideView = null;
        // mGuideKey is kept after dismiss, so the listener gets the key of the guide just closed.
        if (mIDismissListener != null) {
            mIDismissListener.dismiss(mGuideKey);
        }
    }

    /**
     * Returns the trailing digits of the showing key as a number, e.g. key guide_read3 gives 3; 0
     * when nothing is showing, the key is null or it ends in a non-digit. A digit run too large
     * for an int makes parseInt throw.
     */
    public int getGuideSN() {
        if (!isShowing() || mGuideKey == null) {
            return 0;
        }
        int start = mGuideKey.length();
        // Walks back from the end while characters are digits; start ends on the first digit of
        // the trailing run.
        while (start > 0 && Character.isDigit(mGuideKey.charAt(start - 1))) {
            start--;
        }
        return start < mGuideKey.length() ? Integer.parseInt(mGuideKey.substring(start)) : 0;
    }
}
