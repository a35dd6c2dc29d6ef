package com.torbedor.iReader.guide;

/**
 * 引导是否要显示：GuideUI 显示过一个引导就在它的 SharedPreferences 里记下这个键；
 * 新老用户的标记记在同一处，记过即表示首次进入的引导（选书）已经走过
 */
public class GuideUtil {

    public static final String KEY_USER_PROP = "guide_user_prop";

    public static boolean needShowGuide(String guideKey) {
        return !GuideUI.hasShown(guideKey);
    }

    /**
     * @param guideSN 引导的编号（显示时带着），是否显示过只看键
     */
    public static boolean needShowGuide(String guideKey, int guideSN) {
        return needShowGuide(guideKey);
    }

    public static boolean hasShowGuide() {
        return GuideUI.getPreferences().contains(KEY_USER_PROP);
    }

    public static void saveNewUserProp() {
        GuideUI.getPreferences().edit().putString(KEY_USER_PROP, "new").apply();
    }

    /**
     * 升级上来的老用户：记下之前的版本
     */
    public static void saveOldUserProp(String lastVersion) {
        GuideUI.getPreferences().edit().putString(KEY_USER_PROP, "old:" + lastVersion).apply();
    }
}
