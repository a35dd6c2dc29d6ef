package com.torbedor.iReader.account;

/**
 * 登录页是从哪里打开的
 */
public enum LauncherByType {
    Unknow, Cloud, CloudSync, ORDER, OnlineShop, OpenAuthor, Person, SwitchUser
}
