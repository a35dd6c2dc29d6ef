package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.plugin.MineRely;

/**
 * 当前用户的头像：取到新的头像信息后通知监听者（只有一个）
 */
public class AvatarManager {
    private static final AvatarManager INSTANCE = new AvatarManager();

    private volatile AvatarInfo mAvatarInfo;
    private MineRely.IRequestListener mRequestListener;

    public static AvatarManager getInstance() {
        return INSTANCE;
    }

    /**
     * 还没取到时为 null
     */
    public AvatarInfo getAvatarInfo() {
        return mAvatarInfo;
    }

    public void setAvatar(String avatarUrl, String avatarFrame) {
        mAvatarInfo = new AvatarInfo(avatarUrl, avatarFrame);
        MineRely.IRequestListener listener = mRequestListener;
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    public void setRequestListener(MineRely.IRequestListener listener) {
        mRequestListener = listener;
    }
}
