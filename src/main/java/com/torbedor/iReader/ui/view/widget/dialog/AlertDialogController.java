/*
 * Builds and shows one white dialog on top of ZYDialog, holding either a message or a caller's
 * view, with up to three footer buttons, and reports how it closed through a single
 * IDefaultFooterListener. Every public showDialog variant funnels into the private show. show
 * dismisses any dialog still showing, builds the panel and records the new dialog in mDialog and
 * its placement in mBottom. A button click reports 12, 13 or 11 by slot, and any other dismissal
 * reports 1. requestView reuses mDialog and mBottom, so it only acts after a show call.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogController {
    /**
     * The most recently shown dialog; it is kept after dismissal, so callers check isShowing
     * rather than null.
     */
    public ZYDialog mDialog;
    /**
     * Read when each result is sent, so setting it after show still affects the open dialog.
     */
    public IDefaultFooterListener mListenerResult;
    /**
     * Applied to the current dialog at once by setOnKeyListener, and to every later dialog inside
     * show.
     */
    public DialogInterface.OnKeyListener mOnKeyListener;
    /**
     * Whether the current dialog is docked at the bottom; requestView uses it to choose full width
     * or 85% of the screen.
     */
    public boolean mBottom;

    public void setListenerResult(IDefaultFooterListener listener) {
        mListenerResult = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        if (mDialog != null) {
            mDialog.setOnKeyListener(listener);
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Recomputes the window width from the display width as it is now, then forces a relayout; it
     * does nothing unless a dialog is showing.
     */
    public void requestView() {
        if (isShowing()) {
            applyWidth(mDialog, mDialog.getContext(), mBottom);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.getDecorView().requestLayout();
            }
        }
    }

    /**
     * Puts the platform Cancel label in the left slot and OK in the right slot; back and outside
     * touch both cancel.
     */
    public void showDialog(Context context, String message, String title) {
        showDialog(context, message, title, context.getString(android.R.string.cancel),
                context.getString(android.R.string.ok), true, true);
    }

    /**
     * Same default labels as the message variant, but the caller's view replaces the message text.
     */
    public void showDialog(Context context, View content, String title) {
        show(context, title, null, content, buttons(context.getString(android.R.string.cancel), null,
                context.getString(android.R.string.ok)), true, true, false, false);
    }

    public void showDialog(Context context, View content, String title, String left, String right, boolean cancelable) {
        show(context, title, null, content, buttons(left, null, right), cancelable, cancelable, false, false);
    }

    /**
     * Labels come from a string-array resource and are placed into slots by buttons(Context, int).
     */
    public void showDialog(Context context, String message, String title, int buttonsArrayId, boolean cancelable) {
        show(context, title, message, null, buttons(context, buttonsArrayId), cancelable, cancelable, false, false);
    }

    public void showDialog(Context context, View content, String title, int buttonsArrayId, boolean cancelable,
                           boolean canceledOnTouchOutside) {
        show(context, title, null, content, buttons(context, buttonsArrayId), cancelable, canceledOnTouchOutside, false,
                false);
    }

    public void showDialog(Context context, String message, String title, String left, String right,
                           boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, message, null, buttons(left, null, right), cancelable, canceledOnTouchOutside, false, false);
    }

    public void showDialog(Context context, String message, String title, String left, String neutral, String right,
                           boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, message, null, buttons(left, neutral, right), cancelable, canceledOnTouchOutside, false,
                false);
    }

    /**
     * Unlike the other variants, an already showing dialog is left in place and this call is
     * ignored, rather than replacing it.
     */
    public void showDialogSingle(Context context, View content, String title, String left, String neutral,
                                 String right, boolean cancelable, boolean canceledOnTouchOutside) {
        if (isShowing()) {
            return;
        }
        show(context, title, null, content, buttons(left, neutral, right), cancelable, canceledOnTouchOutside, false,
                false);
    }

    /**
     * Docked at the bottom with square corners and full width; one flag sets both kinds of cancel.
     */
    public void showBottomDialog(Context context, View content, String title, String left, String right,
                                 boolean cancelable) {
        show(context, title, null, content, buttons(left, null, right), cancelable, cancelable, false, true);
    }

    /**
     * messageCentered has an effect here because no content view is passed, so the message
     * TextView is built.
     */
    public void showBaseContentDialog(Context context, String title, String message, String left, String right,
                                      boolean cancelable, boolean canceledOnTouchOutside, boolean messageCentered) {
        show(context, title, message, null, buttons(left, null, right), cancelable, canceledOnTouchOutside,
                messageCentered, false);
    }

    /**
     * No title row, only the message and the buttons.
     */
    public void showBaseContentTxtAndBtnDialog(Context context, String message, String left, String right,
                                               boolean cancelable, boolean canceledOnTouchOutside,
                                               boolean messageCentered) {
        show(context, null, message, null, buttons(left, null, right), cancelable, canceledOnTouchOutside,
                messageCentered, false);
    }

    /**
     * Slot order is fixed: index 0 is left, 1 is neutral, 2 is right, and show skips a null or
     * empty label.
     */
    private static String[] buttons(String left, String neutral, String right) {
        return new String[]{left, neutral, right};
    }

    /**
     * One label goes to the right slot only, two go to left and right, and three or more fill all
     * slots with extras ignored. For example {"No","Yes"} becomes {"No", null, "Yes"}, and an
     * empty array gives a lone platform OK on the right.
     */
    private static String[] buttons(Context context, int arrayId) {
        String[] labels = context.getResources().getStringArray(arrayId);
        if (labels.length == 1) {
            return buttons(null, null, labels[0]);
        } else if (labels.length == 2) {
            return buttons(labels[0], null, labels[1]);
        } else if (labels.length >= 3) {
            return buttons(labels[0], labels[1], labels[2]);
        }
        return buttons(null, null, context.getString(android.R.string.ok));
    }

    private void show(Context context, String title, String message, View content, String[] labels,
                      boolean cancelable, boolean canceledOnTouchOutside, boolean messageCentered, boolean bottom) {
        // Removing the listener before dismissing keeps the replaced dialog from reporting code 1
        // to the listener that the new dialog shares.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        // dp rounds to the nearest pixel; for example 20 dp at density 2.625 gives 52.5 + 0.5, so
        // 53 px.
        int pad = dp(context, 20);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(pad, pad, pad, dp(context, 8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // A dialog docked at the bottom gets square corners; a centred one gets 8 dp rounding.
        background.setCornerRadius(bottom ? 0 : dp(context, 8));
        panel.setBackground(background);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(0xFF222222);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(context, 12));
            panel.addView(titleView);
        }
        // When both are given, the content view wins and the message is dropped.
        if (content != null) {
            // A View may have only one parent, so the view is detached first; this lets the same
            // content view be reused by later dialogs.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(0xFF555555);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setGravity(messageCentered ? Gravity.CENTER : Gravity.START);
            panel.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The dialog is created before the footer so the click handlers can capture it. The footer
        // is added to panel afterwards, which is already the dialog's content view.
        final ZYDialog dialog = ZYDialog.newDialog(context).setRootView(panel)
                .setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER).setDimAmount(0.5f)
                .setCancelable(cancelable).setCanceledOnTouchOutside(canceledOnTouchOutside).create();

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setPadding(0, dp(context, 12), 0, 0);
        // Result code per slot: left 12, neutral 13, right 11.
        int[] codes = {12, 13, 11};
        for (int i = 0; i < labels.length; i++) {
            if (TextUtils.isEmpty(labels[i])) {
                continue;
            }
            Button button = new Button(context);
            button.setText(labels[i]);
            // Only the right slot (i == 2) gets the 0xFFE8554D text colour; the others are grey.
            button.setTextColor(i == 2 ? 0xFFE8554D : 0xFF555555);
            button.setBackgroundColor(Color.TRANSPARENT);
            final int code = codes[i];
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's result replaces the close event that the dismiss would send.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    notifyResult(code);
                }
            });
            // Zero width with weight 1 splits the footer equally among the buttons that are shown,
            // so two buttons each take half.
            footer.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        panel.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Runs on back, outside touch or any other dismissal. Button clicks and replacement remove
        // it first, so each close reports only one code.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                notifyResult(1);
            }
        });
        if (mOnKeyListener != null) {
            dialog.setOnKeyListener(mOnKeyListener);
        }
        // Recorded before the width is set and the dialog is shown, so requestView and
        // setOnKeyListener act on this dialog.
        mDialog = dialog;
        mBottom = bottom;
        // Overrides the width the builder chose, WRAP_CONTENT for a centred dialog.
        applyWidth(dialog, context, bottom);
        dialog.show();
    }

    private void notifyResult(int code) {
        // The field is read once, so the null check and the call use the same reference.
        IDefaultFooterListener listener = mListenerResult;
        if (listener != null) {
            listener.onEvent(code, null);
        }
    }

    /**
     * Leaves the window untouched when the dialog has no window.
     */
    private static void applyWidth(ZYDialog dialog, Context context, boolean bottom) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplies before dividing to keep integer precision; a 1080 px screen gives 1080 * 85 /
        // 100 = 918 px.
        params.width = bottom ? ViewGroup.LayoutParams.MATCH_PARENT : screenWidth * 85 / 100;
        window.setAttributes(params);
    }

    private static int dp(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest instead of truncating.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
