package com.torbedor.iReader.account.Login.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * 电话号码登录页(微信登录)
 */
public class LoginViewPhoneWeChat extends LinearLayout {

    public LoginViewPhoneWeChat(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginViewPhoneWeChat(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RelativeLayout weChatButton;

    public InputMethodManager inputMethodManager;

    public TextView phoneLoginView;
    /**
     * Corner radii for the "推荐" badge: three rounded corners and a square bottom-left, in the
     * drawable's top-left, top-right, bottom-right, bottom-left order.
     */
    public float topLeftRadius = Util.dipToPixel2(12);
    public float topRightRadius = Util.dipToPixel2(12);
    public float bottomRightRadius = Util.dipToPixel2(12);
    public float bottomLeftRadius = 0;

    public LoginViewPhoneWeChat(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        weChatButton = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(46));
        weChatButton.setLayoutParams(layoutParams1);
        // Rounded green button; the 23dp radius is half the 46dp height, which gives pill-shaped
        // ends.
        Drawable shapeRoundBg = Util.getShapeRoundBg(Util.dipToPixel2(1), 0, Util.dipToPixel2(23), Color.parseColor("#07c160"));
        weChatButton.setBackground(shapeRoundBg);
        ImageView image0 = new ImageView(context);
        image0.setImageResource(R.drawable.ic_login_wechat);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = Util.dipToPixel2(90);
        image0.setLayoutParams(layoutParams);

        TextView textView0 = new TextView(context);
        textView0.setText("微信登录");
        // The label needs an id so the badge can be placed RIGHT_OF it.
        textView0.setId(R.id.login_wechat);
        textView0.setTextColor(Color.WHITE);
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setTextSize(16);
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams0.addRule(RelativeLayout.CENTER_VERTICAL);
        // Fixed margins put the icon at 90dp and the label at 125dp, so the label sits to the
        // right of the icon; changing one margin means moving the other.
        layoutParams0.leftMargin = Util.dipToPixel2(125);
        textView0.setLayoutParams(layoutParams0);
        TextView textView = new TextView(context);
        textView.setText("推荐");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FF07C160"));
        GradientDrawable gd0 = new GradientDrawable();
        // GradientDrawable takes eight values, an x/y pair for each corner, so each radius appears
        // twice.
        gd0.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        gd0.setColor(Color.WHITE);
        textView.setBackground(gd0);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        layoutParams2.topMargin = Util.dipToPixel2(6);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, textView0.getId());
        layoutParams2.leftMargin = Util.dipToPixel2(5);
        textView.setLayoutParams(layoutParams2);

        weChatButton.addView(image0);
        weChatButton.addView(textView0);
        weChatButton.addView(textView);

        phoneLoginView = new TextView(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneLoginView.setGravity(Gravity.CENTER);
        layoutParams3.topMargin = Util.dipToPixel2(25);
        layoutParams3.bottomMargin=Util.dipToPixel2(25);
        layoutParams3.gravity = Gravity.CENTER;
        phoneLoginView.setTextSize(14);
        phoneLoginView.setTextColor(Color.parseColor("#A6222222"));
        phoneLoginView.setText("手机号登录");
        phoneLoginView.setLayoutParams(layoutParams3);
        // Pulses the button between 95% and 100% scale, reversing forever; both axes share the
        // set's 500 ms duration so they stay in step.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(weChatButton, "scaleX", 0.95f, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(weChatButton, "scaleY", 0.95f, 1.0f);
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatCount(ValueAnimator.INFINITE);
        anim2.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim1, anim2);
        animatorSet.setDuration(500);
        // The animation starts in the constructor; it is cancelled on detach and restarted on
        // attach.
        animatorSet.start();
        pulseAnimator = animatorSet;
        // Only the WeChat button is added here; the phone-login link appears only after
        // setPhoneShow.
        addView(weChatButton);

    }

    private AnimatorSet pulseAnimator;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pulseAnimator != null && !pulseAnimator.isStarted()) {
            pulseAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public TextView getPhoneLoginView() {
        return phoneLoginView;
    }

    public RelativeLayout getWeChatButton() {
        return weChatButton;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Each call adds the same view again, and a view that already has a parent throws, so call
     * this at most once.
     */
    public void setPhoneShow() {
        if (phoneLoginView!=null){
            addView(phoneLoginView);
        }
    }
}
