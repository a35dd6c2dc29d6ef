/*
 * Reports unread messages when the count stored under KEY_UNREAD_COUNT is above zero; a missing
 * entry counts as zero.
 */
package minepoint;

import com.torbedor.iReader.DB.SPHelperTemp;

public class MessagePointHelper {
    public static final String KEY_UNREAD_COUNT = "message_center_unread_count";

    public static boolean hasUnread() {
        return SPHelperTemp.getInstance().getInt(KEY_UNREAD_COUNT, 0) > 0;
    }
}
