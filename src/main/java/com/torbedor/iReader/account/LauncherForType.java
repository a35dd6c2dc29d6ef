package com.torbedor.iReader.account;

/**
 * 登录页为什么打开：登录（一键、手机号、微信），或账号管理（改密码、换绑/绑定手机、新设备校验）
 */
public enum LauncherForType {
    LOGIN, LoginByPhone, LoginByWx, CHANGE_PWD, CHANGE_PHONE_ORIGIN, CHANGE_PHONE_NEW, BIND_PHONE, NEED_VERIFY, NEED_BIND
}
