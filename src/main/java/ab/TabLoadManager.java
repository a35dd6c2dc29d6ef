/*
 * Singleton that reads the live_tab_enable flag from SPHelper; isLiveTabEnabled reports false
 * until that key has been stored as true.
 */
package ab;

import com.torbedor.iReader.DB.SPHelper;

public class TabLoadManager {
    public static final String KEY_LIVE_TAB_ENABLE = "live_tab_enable";
    private static final TabLoadManager sInstance = new TabLoadManager();

    public static TabLoadManager getInstance() {
        return sInstance;
    }

    public boolean isLiveTabEnabled() {
        return SPHelper.getInstance().getBoolean(KEY_LIVE_TAB_ENABLE, false);
    }
}
