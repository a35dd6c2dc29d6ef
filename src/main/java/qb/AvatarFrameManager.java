/*
 * Gives the stored avatar frame URL from SPHelper, building a new FrameInfo on every call.
 */
package qb;

import com.torbedor.iReader.DB.SPHelper;

public class AvatarFrameManager {

    public static class FrameInfo {
        public String frameUrl;
    }

    private static final AvatarFrameManager INSTANCE = new AvatarFrameManager();

    public static AvatarFrameManager getInstance() {
        return INSTANCE;
    }

    public FrameInfo getFrameInfo() {
        FrameInfo info = new FrameInfo();
        // Read fresh on each call; an absent key yields the empty-string default.
        info.frameUrl = SPHelper.getInstance().getString("avatar_frame_url", "");
        return info;
    }
}
