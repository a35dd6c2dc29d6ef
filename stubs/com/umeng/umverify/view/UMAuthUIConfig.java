// Stand-in for the Umeng one-tap sign-in SDK: the look of its auth page (not shown here).
package com.umeng.umverify.view;

import android.graphics.drawable.Drawable;

/**
 * Every setter of this builder ignores its value and returns the same builder, and create gives a
 * config that holds no settings. In the Umeng one-tap sign-in SDK, by contrast, the builder keeps
 * each value and the config shapes the look of its auth page.
 */
public class UMAuthUIConfig {

    public static class Builder {
        public Builder setNavHidden(boolean value) {
            return this;
        }

        public Builder setStatusBarHidden(boolean value) {
            return this;
        }

        public Builder setLightColor(boolean value) {
            return this;
        }

        public Builder setWebNavColor(int value) {
            return this;
        }

        public Builder setWebNavReturnImgPath(String value) {
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            return this;
        }

        public Builder setNumberColor(int value) {
            return this;
        }

        public Builder setNumberSize(int value) {
            return this;
        }

        public Builder setDialogBottom(boolean value) {
            return this;
        }

        public Builder setNumFieldOffsetY_B(int value) {
            return this;
        }

        public Builder setLogBtnText(String value) {
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            return this;
        }

        public Builder setLogBtnTextSize(int value) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable value) {
            return this;
        }

        public Builder setLogBtnOffsetY_B(int value) {
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            return this;
        }

        public Builder setDialogWidth(int value) {
            return this;
        }

        public Builder setDialogHeight(int value) {
            return this;
        }

        public Builder setPageBackgroundPath(String value) {
            return this;
        }

        public Builder setCheckboxHidden(boolean value) {
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable value) {
            return this;
        }

        public Builder setPrivacyBefore(String value) {
            return this;
        }

        public Builder setAppPrivacyOne(String value0, String value1) {
            return this;
        }

        public Builder setAppPrivacyTwo(String value0, String value1) {
            return this;
        }

        public Builder setAppPrivacyColor(int value0, int value1) {
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            return this;
        }

        public Builder setProtocolGravity(int value) {
            return this;
        }

        public Builder setProtocolLayoutGravity(int value) {
            return this;
        }

        public Builder setPrivacyMargin(int value) {
            return this;
        }

        public Builder setAuthPageActOut(String value0, String value1) {
            return this;
        }

        public Builder setAuthPageActIn(String value0, String value1) {
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig();
        }
    }
}
