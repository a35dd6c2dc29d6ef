package usercenter.behavior;

import org.json.JSONObject;

/**
 * 用户中心上报事件的基类：事件类型与本进程内的序号
 */
public abstract class BaseEventJson {

    private static long sSequence;

    public final String type;
    /** The number of events built before this one in this process. */
    public final long sequenceNumber;

    public BaseEventJson(String type) {
        this.type = type;
        synchronized (BaseEventJson.class) {
            sequenceNumber = sSequence++;
        }
    }

    public abstract String toJsonString();

    public abstract JSONObject buildJson();
}
