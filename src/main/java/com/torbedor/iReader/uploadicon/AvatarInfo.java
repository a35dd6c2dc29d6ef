package com.torbedor.iReader.uploadicon;

/**
 * 用户的头像地址和头像框
 */
public class AvatarInfo {
    public String avatarUrl;
    public String avatarFrame;

    public AvatarInfo(String avatarUrl, String avatarFrame) {
        this.avatarUrl = avatarUrl;
        this.avatarFrame = avatarFrame;
    }
}
