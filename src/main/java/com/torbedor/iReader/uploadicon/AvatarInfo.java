/*
 * Holds an avatar image URL and a frame value as one pair, as stored by AvatarManager.setAvatar.
 */
package com.torbedor.iReader.uploadicon;

public class AvatarInfo {
    public String avatarUrl;
    public String avatarFrame;

    public AvatarInfo(String avatarUrl, String avatarFrame) {
        this.avatarUrl = avatarUrl;
        this.avatarFrame = avatarFrame;
    }
}
