/*
 * Menu bar window whose refreshEyeProtectImage sets the selected state of mEyeProtectView from the
 * read config's eye protection flag.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class WindowMenu_Bar extends WindowBase {
    public interface IRedPointListener {
        void onViewShow(int id, View redPoint);
    }

    /**
     * Assigned from outside; refreshEyeProtectImage does nothing while it is null.
     */
    public View mEyeProtectView;

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    public void setIRedPointListener(IRedPointListener listener) {
    }

    public void refreshEyeProtectImage() {
        if (mEyeProtectView != null) {
            mEyeProtectView.setSelected(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }
}
