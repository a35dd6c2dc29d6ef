/*
 * Places one view supplied by the caller in the bottom container, at full width, using the gravity
 * set before build; with no body view, build adds nothing beyond the base containers.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class WindowGravity extends WindowBase {

    private View mBodyView;
    private int mGravity;

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View body) {
        mBodyView = body;
    }

    public void setBodyGravity(int gravity) {
        mGravity = gravity;
    }

    @Override
    public void build(int type) {
        super.build(type);
        if (mBodyView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = mGravity;
            // Replaces any layout params the view already had, so its earlier width, height and
            // gravity settings are dropped.
            mBodyView.setLayoutParams(params);
            addButtom(mBodyView);
        }
    }
}
