/*
 * Enum of nine constants whose ordinals follow declaration order, with LOGIN at 0.
 */
package com.torbedor.iReader.account;

public enum LauncherForType {
    LOGIN, LoginByPhone, LoginByWx, CHANGE_PWD, CHANGE_PHONE_ORIGIN, CHANGE_PHONE_NEW, BIND_PHONE, NEED_VERIFY, NEED_BIND
}
