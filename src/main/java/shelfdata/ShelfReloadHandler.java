/*
 * Tells the current screen's Handler that the shelf was reloaded by sending message 10110. If no
 * handler is current, the notice is dropped.
 */
package shelfdata;

import android.os.Handler;

import com.torbedor.iReader.app.APP;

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
