/*
 * Server endpoint URLs, each a fixed path appended to a shared base. PermissionHelper reads
 * creditEventsUrl.
 */
package app.task;

import com.torbedor.iReader.app.URL;

public class StatsConfig {

    /** 用户行为 */
    public static String eventsUrl = URL.URL_BASE + "/api/v1/taskwall/events";
    /** 获取用户todken */
    public static String tokensUrl = URL.URL_BASE + "/api/v1/tokens";
    /** 获取积分 */
    public static String creditEventsUrl = URL.URL_BASE + "/api/v1/taskwall/credit/events";

}
