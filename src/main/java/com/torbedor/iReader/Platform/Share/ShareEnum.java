package com.torbedor.iReader.Platform.Share;

public enum ShareEnum {
    WEIXIN,
    WEIXIN_FRIEND,
    NOTE
}
