/*
 * Builds a white consent panel entirely in code: a bold title, the agreement text supplied by the
 * caller, and a row with a cancel button and an agree button. The rounded masking comes from
 * RoundLinearLayout, with the top two corners rounded and the bottom two square. The caller
 * receives the agree TextView to attach its own handling and registers the cancel action through
 * setOnCancelListener.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class UserAgreeView extends RoundLinearLayout {
    private SpannableStringBuilder mAgreementText;
    private TextView mBtnAgree;
    private TextView mBtnCancel;

    /**
     * super(context) runs the parent's own private initView first, so mContext is already set when
     * this class's initView calls setRadius.
     */
    public UserAgreeView(Context context, SpannableStringBuilder string) {
        super(context);
        this.mAgreementText = string;
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int round = Util.dipToPixel2(15);
        // Argument order is top-left, top-right, bottom-left, bottom-right, so only the top
        // corners are rounded.
        setRadius(round, round, 0, 0);
        setOrientation(VERTICAL);
        // Sets its own fixed 190dp height; a parent that adds this view with other params would
        // replace them.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(190)));

        TextView titleView = new TextView(getContext());
        LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_title.topMargin = Util.dipToPixel2(24);
        lp_title.bottomMargin = Util.dipToPixel2(24);
        titleView.setLayoutParams(lp_title);
        titleView.setText("请阅读并同意以下条款");
        titleView.setTextColor(Color.parseColor("#181A22"));
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        TextView textView = new TextView(context);
        textView.setText(mAgreementText);
        // A transparent highlight stops a tapped link from showing a coloured background.
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod, clickable spans in the supplied text would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_text.leftMargin = Util.dipToPixel2(40);
        lp_text.rightMargin = Util.dipToPixel2(40);
        textView.setLayoutParams(lp_text);

        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        // As the only weighted child in the vertical panel, the button row takes any height left
        // over within the 190dp.
        LinearLayout.LayoutParams lp_btn_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(46), 2);
        lp_btn_layout.leftMargin = Util.dipToPixel2(20);
        lp_btn_layout.rightMargin = Util.dipToPixel2(20);
        lp_btn_layout.topMargin = Util.dipToPixel2(20);
        lp_btn_layout.bottomMargin = Util.dipToPixel2(20);
        btnLayout.setLayoutParams(lp_btn_layout);

        mBtnCancel = new TextView(getContext());
        mBtnCancel.setText("取消");
        mBtnCancel.setTextColor(Color.parseColor("#59222222"));
        mBtnCancel.setTextSize(14);
        mBtnCancel.setGravity(Gravity.CENTER);
        mBtnCancel.setBackgroundDrawable(Util.getShapeRoundBg(Util.dipToPixel2(2), Color.parseColor("#26222222"), Util.dipToPixel2(23), Color.TRANSPARENT));
        // Width 0 with weights 2 and 3 splits the row's free width 2:3 between cancel and agree;
        // with 500px free they get 200px and 300px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Util.dipToPixel2(46), 2);
        lp.leftMargin = Util.dipToPixel2(10);
        btnLayout.addView(mBtnCancel, lp);

        mBtnAgree = new TextView(getContext());
        mBtnAgree.setText("同意并继续");
        mBtnAgree.setTextColor(Color.WHITE);
        mBtnAgree.setTypeface(Typeface.DEFAULT_BOLD);
        mBtnAgree.setTextSize(14);
        mBtnAgree.setGravity(Gravity.CENTER);
        mBtnAgree.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(23), context.getResources().getColor(com.velrizo.sdk.ad.R.color.colorAccent)));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, Util.dipToPixel2(46), 3);
        lp2.leftMargin = Util.dipToPixel2(10);
        btnLayout.addView(mBtnAgree, lp2);

        addView(titleView);
        addView(textView);
        addView(btnLayout);
    }

    /**
     * Returns the agree button so the caller can attach its click handling; it is created in the
     * constructor, so it is normally non-null.
     */
    public TextView getBtnAgreeTV() {
        if (mBtnAgree != null) {
            return mBtnAgree;
        }
        return null;
    }

    /**
     * Does nothing if the cancel button was never created.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        if (mBtnCancel == null) {
            return;
        }
        mBtnCancel.setOnClickListener(listener);
    }
}
