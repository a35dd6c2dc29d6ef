/*
 * Records when the welfare tab was selected. The current wall-clock time in milliseconds is saved
 * in SPHelperTemp under KEY_WELFARE_TAB_SHOWN_TIME.
 */
package welfaretask;

import com.torbedor.iReader.DB.SPHelperTemp;

public class WelfareTaskManager {
    public static final String KEY_WELFARE_TAB_SHOWN_TIME = "welfare_tab_shown_time";
    private static final WelfareTaskManager sInstance = new WelfareTaskManager();

    public static WelfareTaskManager getInstance() {
        return sInstance;
    }

    public void onWelfareTabSelected() {
        SPHelperTemp.getInstance().setLong(KEY_WELFARE_TAB_SHOWN_TIME, System.currentTimeMillis());
    }
}
