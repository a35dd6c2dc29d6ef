/*
 * Enum of eight constants whose ordinals follow declaration order, starting with Unknow.
 */
package com.torbedor.iReader.account;

public enum LauncherByType {
    Unknow, Cloud, CloudSync, ORDER, OnlineShop, OpenAuthor, Person, SwitchUser
}
