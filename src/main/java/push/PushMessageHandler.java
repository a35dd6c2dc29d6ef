/*
 * Single shared instance of the push library's message handler, with no behavior overridden.
 */
package push;

import com.umeng.message.UmengMessageHandler;

public class PushMessageHandler extends UmengMessageHandler {

    private static final PushMessageHandler INSTANCE = new PushMessageHandler();

    public static PushMessageHandler getInstance() {
        return INSTANCE;
    }
}
