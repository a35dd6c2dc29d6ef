/*
 * Reads A/B experiment groups from SPHelper under "ab_group_" plus the experiment name. An empty
 * name or a missing value gives "". Each feature check counts its experiment as on only when the
 * stored group equals "open". isInTestGroup instead compares the group it is given with the group
 * of the "bookshelf_style" experiment.
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

public class ABTestUtil {

    private static final String KEY_PREFIX = "ab_group_";
    private static final String GROUP_OPEN = "open";

    public static String getABGroup(String experiment) {
        if (TextUtils.isEmpty(experiment)) {
            return "";
        }
        return SPHelper.getInstance().getString(KEY_PREFIX + experiment, "");
    }

    public static String getExperimentInfo(String experiment) {
        // For experiment "x" with stored group "b" this gives "x:b"; an unset group gives "x:".
        return experiment + ":" + getABGroup(experiment);
    }

    public static boolean isInTestGroup(String group) {
        // A null or empty group is false, so it never matches the "" of an unset experiment.
        return !TextUtils.isEmpty(group) && group.equals(getABGroup("bookshelf_style"));
    }

    public static boolean isTestHit(String group) {
        return isInTestGroup(group);
    }

    private static boolean isOpen(String experiment) {
        return GROUP_OPEN.equals(getABGroup(experiment));
    }

    public static boolean isReadTaskEnabled() {
        return isOpen("read_task");
    }

    public static boolean isReadTaskTest() {
        return isOpen("read_task_top");
    }

    public static boolean isShelfActivityEnabled() {
        return isOpen("shelf_activity");
    }

    public static boolean isShelfRefreshTimeEnabled() {
        return isOpen("shelf_refresh_time");
    }

    public static boolean isTaskLayoutEnabled() {
        return isOpen("shelf_task_layout");
    }

    public static boolean isTopGoldHidden() {
        return isOpen("top_gold_hidden");
    }

    public static boolean isTopGoldOpen() {
        return isOpen("top_gold");
    }
}
