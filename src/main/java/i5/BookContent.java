/*
 * Base reader activity with window helpers. It keeps the screen on, shows or hides the status bar
 * through the fullscreen flag, and reports the immersive setting from the read config. It raises
 * the global read-time refresh flag once a book open time has been recorded. The two download
 * callbacks do nothing here.
 */
package i5;

import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class BookContent extends ActivityBase {

    public long mStartOpenBookTime;

    public void restScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean isEnableImmersive() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clearing the fullscreen flag alone would leave any earlier system UI visibility flags in
        // place, so they are reset to visible as well.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void dealWithRefreshReadTime() {
        // mStartOpenBookTime starts at zero, so the flag is raised only after some code stores a
        // positive open time.
        if (mStartOpenBookTime > 0) {
            APP.mNeedRefreshReadTime = true;
        }
    }

    public void onDownloadProgress(CartoonDownloadResult result) {
    }

    public void onDownloadResult(CartoonDownloadResult result) {
    }
}
