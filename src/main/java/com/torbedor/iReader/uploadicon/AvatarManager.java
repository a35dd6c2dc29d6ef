/*
 * Keeps the latest avatar in one process-wide instance and notifies a single registered listener
 * when it changes. setAvatar replaces the whole AvatarInfo in a volatile field, so readers on
 * other threads see the URL and frame together.
 */
package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.plugin.MineRely;

public class AvatarManager {
    private static final AvatarManager INSTANCE = new AvatarManager();

    private volatile AvatarInfo mAvatarInfo;
    private MineRely.IRequestListener mRequestListener;

    public static AvatarManager getInstance() {
        return INSTANCE;
    }

    public AvatarInfo getAvatarInfo() {
        return mAvatarInfo;
    }

    public void setAvatar(String avatarUrl, String avatarFrame) {
        mAvatarInfo = new AvatarInfo(avatarUrl, avatarFrame);
        // Copied to a local so that a concurrent setRequestListener(null) cannot clear it between
        // the check and the call.
        MineRely.IRequestListener listener = mRequestListener;
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    public void setRequestListener(MineRely.IRequestListener listener) {
        mRequestListener = listener;
    }
}
