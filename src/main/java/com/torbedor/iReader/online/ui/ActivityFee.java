package com.torbedor.iReader.online.ui;

/**
 * 付费（订购、充值）的网页页
 */
public class ActivityFee extends ActivityWeb {
}
