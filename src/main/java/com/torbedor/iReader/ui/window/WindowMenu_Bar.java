package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * A menu window with a bar of buttons; a button may carry a red dot, shown or hidden by the
 * {@link IRedPointListener}.
 */
public class WindowMenu_Bar extends WindowBase {
    public interface IRedPointListener {
        /**
         * Shows or hides the red dot view of the button with the given id.
         */
        void onViewShow(int id, View redPoint);
    }

    public IRedPointListener mIRedPointListener;
    /** The eye-protection button, selected while eye protection is on. */
    public View mEyeProtectView;

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIRedPointListener(IRedPointListener listener) {
        mIRedPointListener = listener;
    }

    /**
     * Shows the eye-protection button in the current setting.
     */
    public void refreshEyeProtectImage() {
        if (mEyeProtectView != null) {
            mEyeProtectView.setSelected(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }
}
