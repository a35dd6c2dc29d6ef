package push;

import com.umeng.message.UmengMessageHandler;

/**
 * 推送消息的处理者，交给推送 SDK
 */
public class PushMessageHandler extends UmengMessageHandler {

    private static final PushMessageHandler INSTANCE = new PushMessageHandler();

    public static PushMessageHandler getInstance() {
        return INSTANCE;
    }
}
