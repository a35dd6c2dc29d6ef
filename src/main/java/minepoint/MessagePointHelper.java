package minepoint;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Whether the user's message centre holds unread messages (the red point on the mine tab).
 */
public class MessagePointHelper {
    public static final String KEY_UNREAD_COUNT = "message_center_unread_count";

    public static boolean hasUnread() {
        return SPHelperTemp.getInstance().getInt(KEY_UNREAD_COUNT, 0) > 0;
    }
}
