package com.torbedor.iReader.account;

/**
 * 账号切换的通知：切换前、切换后各一次，参数为旧、新用户名
 */
public interface IAccountChangeCallback {

    boolean onBeforeAccountChange(String oldUserName, String newUserName);

    boolean onAfterAccountChange(String oldUserName, String newUserName);
}
