// Stand-in for the Umeng one-tap sign-in SDK: a custom view added to its auth page.
package com.umeng.umverify.view;

import android.view.View;

public class UMAuthRegisterViewConfig {

    public static class Builder {
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int id) {
            return this;
        }

        public UMAuthRegisterViewConfig build() {
            return new UMAuthRegisterViewConfig();
        }
    }
}
