package oc;

import java.util.Locale;

/**
 * 朗读的小工具
 */
public class TTSUtils {

    /**
     * 语速（1 到 100，50 为正常）显示成倍数，如 50 显示 "1.0x"，75 显示 "1.5x"
     */
    public static String getSpeedText(int speed) {
        return String.format(Locale.US, "%.1fx", Math.max(1, speed) / 50f);
    }
}
