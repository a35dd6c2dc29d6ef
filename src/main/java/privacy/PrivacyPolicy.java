package privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * 用户对隐私政策的选择，存在 SharedPreferences 文件 privacy_policy 中；未同意前不采集设备标识、不联网上报
 */
public class PrivacyPolicy {

    private static final String SP_NAME = "privacy_policy";
    private static final String KEY_AGREED = "agreed";

    /** 0: the privacy dialog, 1: the reminder after a refusal. */
    public static int dialogType = 0;
    /** Whether the choice was handled on this start. */
    public static boolean handled;

    private static SharedPreferences preferences() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAgreed() {
        return preferences().getBoolean(KEY_AGREED, false);
    }

    public static boolean isAccepted() {
        return isAgreed();
    }

    public static void agree() {
        preferences().edit().putBoolean(KEY_AGREED, true).apply();
    }

    public static void disagree() {
        preferences().edit().putBoolean(KEY_AGREED, false).apply();
    }

    public static boolean shouldShowPrivacyDialog() {
        return !isAgreed();
    }

    /**
     * Push starts only once the policy is agreed.
     */
    public static boolean allowPushStart() {
        return isAgreed();
    }
}
