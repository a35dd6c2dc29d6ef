package com.torbedor.iReader.app;

/**
 * DG（灰度分组）配置：当前分组、调试页选择的主题类型、是否打开调试
 */
public class AppTopicConfig {

    public static int DG = 0;
    public static int topicType = 0;
    public static boolean debugEnabled = false;
}
