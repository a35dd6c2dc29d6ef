/*
 * Reads the night-mode flag from the read config and applies the matching brightness to an
 * activity.
 */
package night;

import android.app.Activity;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightModeHelper {

    public static boolean isNightMode() {
        return ConfigMgr.getInstance().getReadConfig().isNightMode();
    }

    public static void updateNightMode(Activity activity, boolean refresh) {
        // A missing activity or window makes the call do nothing.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (activity instanceof ActivityBase) {
            // Only ActivityBase subclasses change brightness: configured brightness at night, and
            // system brightness otherwise.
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
