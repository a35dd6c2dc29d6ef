package i5;

import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 阅读漫画的页面（阅读页、目录页）的基类：阅读时亮屏、沉浸式和状态栏的显隐，
 * 以及漫画下载的进度和结果（DownloadCenter 告诉在前面的这种页面）
 */
public class BookContent extends ActivityBase {

    /**
     * 这次打开书的时间
     */
    public long mStartOpenBookTime;

    /**
     * 阅读时屏幕保持亮着
     */
    public void restScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设置里不显示系统栏时阅读是沉浸式的
     */
    public boolean isEnableImmersive() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 打开过书，书架回到前面时刷新一次阅读时长（书架看 APP.mNeedRefreshReadTime）
     */
    public void dealWithRefreshReadTime() {
        if (mStartOpenBookTime > 0) {
            APP.mNeedRefreshReadTime = true;
        }
    }

    /**
     * 一话下载中的进度
     */
    public void onDownloadProgress(CartoonDownloadResult result) {
    }

    /**
     * 一话下载完了（或失败了）
     */
    public void onDownloadResult(CartoonDownloadResult result) {
    }
}
