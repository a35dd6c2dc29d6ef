package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * A/B 实验分组：每个实验的分组名保存在 SPHelper 的 "ab_group_" + 实验号 下（由下发实验配置的一方写入），
 * 开关类实验以分组名 "open" 为命中。没有下发过配置的实验一律不命中。
 */
public class ABTestUtil {

    private static final String KEY_PREFIX = "ab_group_";
    private static final String GROUP_OPEN = "open";

    public static String getABGroup(String experiment) {
        if (TextUtils.isEmpty(experiment)) {
            return "";
        }
        return SPHelper.getInstance().getString(KEY_PREFIX + experiment, "");
    }

    public static void setABGroup(String experiment, String group) {
        SPHelper.getInstance().setString(KEY_PREFIX + experiment, group);
    }

    /**
     * 实验号与分组名，供日志查看
     */
    public static String getExperimentInfo(String experiment) {
        return experiment + ":" + getABGroup(experiment);
    }

    /**
     * 书架样式实验是否落在给定分组
     */
    public static boolean isInTestGroup(String group) {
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
