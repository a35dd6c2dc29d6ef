package b9;

import android.view.KeyEvent;

public class ReadOptionsHelper {

    private boolean mShowing;
    private boolean mAutoScrolling;

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        mShowing = false;
    }

    public void dismiss() {
        mShowing = false;
        mAutoScrolling = false;
    }

    public boolean isAutoScrolling() {
        return mAutoScrolling;
    }

    public void stopAutoScroll() {
        mAutoScrolling = false;
    }

    public void setMode(int mode) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mShowing && keyCode == KeyEvent.KEYCODE_BACK;
    }
}
