/*
 * Builds a white rounded panel with a bold heading, the caller's agreement text with clickable
 * spans, and a row holding a cancel button and a wider confirm button. The panel asks for a fixed
 * height of 190dp. The caller attaches behavior through setOnCancelListener and getConfirmButton,
 * since this class sets no click handler on either button.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundLinearLayout;

public class UserAgreeView extends RoundLinearLayout {
    public TextView cancelButton;
    public TextView confirmButton;
    public SpannableStringBuilder agreementText;

    /**
     * The text must be stored before initView, because initView reads agreementText into the
     * content view.
     */
    public UserAgreeView(Context context, SpannableStringBuilder text) {
        super(context);
        agreementText = text;
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Corner radii are given to RoundLinearLayout: the first two are 15dp and the last two are
        // zero.
        setRadius(Util.dipToPixel2(15), Util.dipToPixel2(15), 0f, 0f);
        setOrientation(LinearLayout.VERTICAL);
        // The view sets its own layout params at full width and 190dp height; a parent that adds
        // it with other params replaces these.
        LayoutParams selfParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(190));
        setLayoutParams(selfParams);

        TextView titleView = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dipToPixel2(24);
        params.bottomMargin = Util.dipToPixel2(24);
        titleView.setLayoutParams(params);
        titleView.setText("请阅读并同意以下条款");
        titleView.setTextColor(Color.parseColor("#181A22"));
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView content = new TextView(context);
        content.setText(agreementText);
        // LinkMovementMethod lets ClickableSpans in the agreement text receive taps. The
        // transparent highlight stops a tapped link from showing a colored box.
        content.setHighlightColor(getResources().getColor(android.R.color.transparent));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = Util.dipToPixel2(40);
        contentParams.rightMargin = Util.dipToPixel2(40);
        content.setLayoutParams(contentParams);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(46), 2);
        btnParams.leftMargin = Util.dipToPixel2(20);
        btnParams.rightMargin = Util.dipToPixel2(20);
        btnParams.topMargin = Util.dipToPixel2(20);
        btnParams.bottomMargin = Util.dipToPixel2(20);
        buttonLayout.setLayoutParams(btnParams);
        cancelButton = new TextView(getContext());
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#59222222"));
        cancelButton.setTextSize(14);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundDrawable(Util.getShapeRoundBg(Util.dipToPixel2(2), Color.parseColor("#26222222"), Util.dipToPixel2(23), 0));
        // Width 0 with weights 2 and 3 splits the row's free space 2:3 between cancel and confirm.
        // Example: 300px free gives 120px and 180px.
        LinearLayout.LayoutParams cancelButtonLp = new LinearLayout.LayoutParams(0, Util.dipToPixel2(46), 2);
        cancelButtonLp.leftMargin = Util.dipToPixel2(10);
        buttonLayout.addView(cancelButton, cancelButtonLp);

        confirmButton = new TextView(getContext());
        confirmButton.setText("同意并继续");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTypeface(Typeface.DEFAULT_BOLD);
        confirmButton.setTextSize(14);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(23), context.getResources().getColor(R.color.colorAccent)));
        LinearLayout.LayoutParams confirmButtonLp = new LinearLayout.LayoutParams(0, Util.dipToPixel2(46), 3);
        confirmButtonLp.leftMargin = Util.dipToPixel2(10);
        buttonLayout.addView(confirmButton, confirmButtonLp);

        // The order of these calls sets the vertical order: heading, then agreement text, then the
        // button row.
        addView(titleView);
        addView(content);
        addView(buttonLayout);
    }

    /**
     * Does nothing if cancelButton is null. Otherwise the given listener replaces any listener set
     * earlier.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        if (cancelButton == null) {
            return;
        }
        cancelButton.setOnClickListener(listener);
    }

    /**
     * The confirm button has no listener setter, so callers fetch it here and attach their own
     * handler.
     */
    public TextView getConfirmButton() {
        if (confirmButton != null) {
            return confirmButton;
        }
        return null;
    }
}
