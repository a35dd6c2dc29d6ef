package night;

import android.app.Activity;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Night mode (the reading settings' night switch) on a screen: the screen takes the reader's night
 * brightness while it is on, the system's otherwise.
 */
public class NightModeHelper {

    public static boolean isNightMode() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode();
    }

    /**
     * refresh: the screen's views repaint at once.
     */
    public static void updateNightMode(Activity activity, boolean refresh) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (activity instanceof ActivityBase) {
            if (isNightMode()) {
                ((ActivityBase) activity).setBrightnessToConfig();
            } else {
                ((ActivityBase) activity).setBrightnessToSystem();
            }
        }
        if (refresh) {
            activity.getWindow().getDecorView().invalidate();
        }
    }
}
