/*
 * Builds a WeChat login button entirely in code: a 46 dp green row holding an icon, a bold label
 * and a white "推荐" badge placed right of the label, which pulses by scaling between 95% and 100%.
 * A "手机号登录" text is created at the same time but only added below the button when setPhoneShow is
 * called. Callers get both views through the getters to attach their own click handling. The pulse
 * starts in initView, is cancelled on detach and restarted on attach.
 */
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

    /**
     * Every constructor funnels into initView, so the button and animation exist however the view
     * is created.
     */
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
     * Badge corner radii: three corners rounded by 12 dp, bottom-left left square.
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
        // The button fills the width at a fixed 46 dp height.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(46));
        weChatButton.setLayoutParams(buttonParams);
        Drawable shapeRoundBg = Util.getShapeRoundBg(Util.dipToPixel2(1), 0, Util.dipToPixel2(23), Color.parseColor("#07c160"));
        weChatButton.setBackground(shapeRoundBg);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_login_wechat);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The icon sits 90 dp from the left and the label at 125 dp, so the label clears the icon.
        iconParams.leftMargin = Util.dipToPixel2(90);
        iconView.setLayoutParams(iconParams);

        TextView labelView = new TextView(context);
        labelView.setText("微信登录");
        // The id must be set before the badge's RIGHT_OF rule below, which refers to it.
        labelView.setId(R.id.login_wechat);
        labelView.setTextColor(Color.WHITE);
        labelView.setTypeface(Typeface.DEFAULT_BOLD);
        labelView.setTextSize(16);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        labelParams.leftMargin = Util.dipToPixel2(125);
        labelView.setLayoutParams(labelParams);
        TextView badgeView = new TextView(context);
        badgeView.setText("推荐");
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextColor(Color.parseColor("#FF07C160"));
        GradientDrawable badgeBackground = new GradientDrawable();
        // Radii are given as x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        badgeBackground.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        badgeBackground.setColor(Color.WHITE);
        badgeView.setBackground(badgeBackground);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        badgeParams.topMargin = Util.dipToPixel2(6);
        badgeParams.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
        badgeParams.leftMargin = Util.dipToPixel2(5);
        badgeView.setLayoutParams(badgeParams);

        weChatButton.addView(iconView);
        weChatButton.addView(labelView);
        weChatButton.addView(badgeView);

        // Created here but added to the layout only by setPhoneShow.
        phoneLoginView = new TextView(context);
        LinearLayout.LayoutParams phoneLoginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneLoginView.setGravity(Gravity.CENTER);
        phoneLoginParams.topMargin = Util.dipToPixel2(25);
        phoneLoginParams.bottomMargin=Util.dipToPixel2(25);
        phoneLoginParams.gravity = Gravity.CENTER;
        phoneLoginView.setTextSize(14);
        phoneLoginView.setTextColor(Color.parseColor("#A6222222"));
        phoneLoginView.setText("手机号登录");
        phoneLoginView.setLayoutParams(phoneLoginParams);
        // Both axes scale from 0.95 to 1.0 and reverse forever; with 500 ms per direction one full
        // pulse takes 1 s.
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
        // Kept so attach and detach can stop and restart the endless pulse.
        pulseAnimator = animatorSet;
        addView(weChatButton);

    }

    private AnimatorSet pulseAnimator;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check skips a restart while the animation from initView is still running.
        if (pulseAnimator != null && !pulseAnimator.isStarted()) {
            pulseAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulseAnimator != null) {
            // Cancelling stops the endless animation from running while the view is off screen.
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
        // The manager is fetched lazily and the keyboard is hidden using this view's window token.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Call at most once: adding a view that already has a parent throws.
     */
    public void setPhoneShow() {
        if (phoneLoginView!=null){
            addView(phoneLoginView);
        }
    }
}
