package com.torbedor.iReader.Platform.Share;

/**
 * Where a share goes: a WeChat chat, the WeChat moments, or a note card.
 */
public enum ShareEnum {
    WEIXIN,
    WEIXIN_FRIEND,
    NOTE
}
