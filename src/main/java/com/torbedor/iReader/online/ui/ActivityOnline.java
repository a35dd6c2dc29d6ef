package com.torbedor.iReader.online.ui;

/**
 * 书城的网页页（从书城打开的地址）；关闭时可回给打开它的页面一个结果
 */
public class ActivityOnline extends ActivityWeb {
}
