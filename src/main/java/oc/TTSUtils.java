/*
 * Shows the speed divided by 50 with one decimal: 75 gives "1.5x", and anything below 1 counts as
 * 1.
 */
package oc;

import java.util.Locale;

public class TTSUtils {

    public static String getSpeedText(int speed) {
        return String.format(Locale.US, "%.1fx", Math.max(1, speed) / 50f);
    }
}
