/*
 * Builds a vertical login panel in code: a reward line that starts hidden, a ThirdPlatformWeixin
 * login row, a phone login row and a privacy checkbox. Clicks on the Weixin row go to the listener
 * given to setThirdLoginListener. Phone clicks and checkbox changes go to mPresenter, inherited
 * from LoginViewBase. updatePrivacyState lets the presenter push a checked state back into the box
 * without that change being reported to it again.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;

public class LoginViewDefaultWX extends LoginViewBase {
    private ThirdLoginClickListener mThirdLoginListener;
    private TextView mReward;
    private CheckBox mPrivacy;
    /**
     * Kept in a field so updatePrivacyState can detach this exact listener and attach it again.
     */
    private CompoundButton.OnCheckedChangeListener mPrivacyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // With no presenter attached, toggling still changes the box, but nothing records the
            // choice.
            if (mPresenter != null) {
                mPresenter.setAgreePrivacyState(isChecked);
                mPresenter.clickAgreePrivacyEvent("同意协议", isChecked);
            }
        }
    };

    public LoginViewDefaultWX(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 24dp converted to pixels; each row gets the full value on its sides and half on top and
        // bottom, so 24dp wide margins and 12dp tall ones.
        int padding = Util.dipToPixel2(24);
        mReward = new TextView(context);
        // Stays out of the layout until setRewardInfo receives a positive reward.
        mReward.setVisibility(GONE);
        addView(mReward, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView weixin = new TextView(context);
        weixin.setText("微信登录");
        weixin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        weixin.setGravity(Gravity.CENTER);
        weixin.setPadding(padding, padding / 2, padding, padding / 2);
        weixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set, or after it is set to null, do nothing.
                if (mThirdLoginListener != null) {
                    mThirdLoginListener.onThirdLogin(LoginType.ThirdPlatformWeixin);
                }
            }
        });
        addView(weixin, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView phone = new TextView(context);
        phone.setText("手机号登录");
        phone.setGravity(Gravity.CENTER);
        phone.setPadding(padding, padding / 2, padding, padding / 2);
        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.phoneLogin();
                }
            }
        });
        addView(phone, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPrivacy = new CheckBox(context);
        mPrivacy.setText("我已阅读并同意用户协议和隐私政策");
        mPrivacy.setOnCheckedChangeListener(mPrivacyListener);
        addView(mPrivacy, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setThirdLoginListener(ThirdLoginClickListener listener) {
        mThirdLoginListener = listener;
    }

    public void setRewardInfo(float rewardMonth, float reward) {
        if (reward > 0) {
            // Whole numbers drop the decimal part: 5.0 shows as 5, while 2.5 stays 2.5.
            mReward.setText("登录领取奖励 " + (reward == (int) reward ? String.valueOf((int) reward) : String.valueOf(reward)));
            mReward.setVisibility(VISIBLE);
        } else {
            // Zero, negative and NaN rewards all fail the check above and hide the line.
            mReward.setVisibility(GONE);
        }
    }

    public void setTopPadding(int top) {
        // Only the top padding changes; the other three sides keep their current values.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public boolean handleBackPress() {
        // Returns false in every case, so this view never consumes a back press.
        return false;
    }

    @Override
    public void updatePrivacyState(boolean checked) {
        // Detaching first stops the programmatic setChecked from calling the presenter, which
        // would record the state again and log an agree event that the user never made.
        mPrivacy.setOnCheckedChangeListener(null);
        mPrivacy.setChecked(checked);
        mPrivacy.setOnCheckedChangeListener(mPrivacyListener);
    }
}
