/*
 * Result codes 1 to 7 for a new-user event, from success through switch-off, agreement, missing
 * task, data, parse and network failures.
 */
package tracking;

public class NewUserEventCode {
    public static final int SUCCESS = 1;
    public static final int SWITCH_OFF = 2;
    public static final int NOT_ALLOW_AGREEMENT = 3;
    public static final int NO_TASK = 4;
    public static final int DATA_ERROR = 5;
    public static final int PARSE_ERROR = 6;
    public static final int NET_ERROR = 7;
}
