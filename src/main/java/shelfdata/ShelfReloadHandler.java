package shelfdata;

import android.os.Handler;

import com.torbedor.iReader.app.APP;

/**
 * 书架备份的数据从书架库重读过：告诉当前页面书架变了（页面收到后刷新书架）
 */
public class ShelfReloadHandler {

    public static final int MSG_SHELF_RELOADED = 10110;

    private static final ShelfReloadHandler sInstance = new ShelfReloadHandler();

    public static ShelfReloadHandler getInstance() {
        return sInstance;
    }

    public void onReloaded() {
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHELF_RELOADED);
        }
    }
}
