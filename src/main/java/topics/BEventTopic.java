package topics;

/**
 * 行为上报的主题
 */
public class BEventTopic {

    /** The realtime events that repair data lost by the normal upload. */
    public static final String REALTIME_REPAIR = "realtime_repair";
}
