/*
 * Static checks over the guide_ui preferences shared with GuideUI: a guide is needed when its key
 * has not been marked shown, and the guideSN overload ignores the number. KEY_USER_PROP records
 * the user as new or as old with the last version appended; hasShowGuide only tests that the entry
 * exists.
 */
package com.torbedor.iReader.guide;

public class GuideUtil {

    public static final String KEY_USER_PROP = "guide_user_prop";

    public static boolean needShowGuide(String guideKey) {
        return !GuideUI.hasShown(guideKey);
    }

    public static boolean needShowGuide(String guideKey, int guideSN) {
        return needShowGuide(guideKey);
    }

    public static boolean hasShowGuide() {
        return GuideUI.getPreferences().contains(KEY_USER_PROP);
    }

    public static void saveNewUserProp() {
        GuideUI.getPreferences().edit().putString(KEY_USER_PROP, "new").apply();
    }

    public static void saveOldUserProp(String lastVersion) {
        GuideUI.getPreferences().edit().putString(KEY_USER_PROP, "old:" + lastVersion).apply();
    }
}
