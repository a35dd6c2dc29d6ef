/*
 * Sorts the device locale into simplified Chinese, traditional Chinese or other, and answers
 * whether traditional text should be used.
 */
package app.autobuy;

import android.content.res.Configuration;

import com.torbedor.iReader.app.APP;

import java.util.Locale;

public class LocaleUtils {

    public static final int LOCALE_SIMPLIFIED = 1;

    public static final int LOCALE_TRADITIONAL = 2;

    public static final int LOCALE_OTHER = 3;

    public static int detectLocale() {
        Configuration configuration = APP.getResources().getConfiguration();
        // Locale.equals compares language, country and variant, so only an exact zh_CN match
        // counts; zh_CN with a variant falls through to other.
        if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return LOCALE_SIMPLIFIED;
        }

        // Locale.TRADITIONAL_CHINESE and Locale.TAIWAN are both zh_TW, so zh_HK still returns
        // LOCALE_OTHER.
        if (configuration.locale.equals(Locale.TRADITIONAL_CHINESE) || configuration.locale.equals(Locale.TAIWAN)) {
            return LOCALE_TRADITIONAL;
        }
        return LOCALE_OTHER;
    }

    public static boolean isTraditionalChinese() {
        int type = detectLocale();
        // Locales other than Chinese are treated as simplified Chinese
        return (type == LOCALE_OTHER ? LOCALE_SIMPLIFIED : type) == LOCALE_TRADITIONAL;
    }
}
