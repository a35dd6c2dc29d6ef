/*
 * Holds the realtime_repair topic name as a shared constant.
 */
package topics;

public class BEventTopic {

    public static final String REALTIME_REPAIR = "realtime_repair";
}
