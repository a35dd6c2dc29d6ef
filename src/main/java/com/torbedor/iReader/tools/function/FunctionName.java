/*
 * String keys under which functions are registered and invoked through FunctionManager. Lookups
 * are exact HashMap matches, so a caller's name must equal the registered constant character for
 * character, case included. The keys cover sensor sending, bundle info, recommend clicks, menu
 * bars, page info and the six sample call shapes.
 */
package com.torbedor.iReader.tools.function;

public class FunctionName {


    /**
     * 传感器相关 开始！
     */
    public static final String SEND_SENSOR_DATA_BROSER = "SendSensorDataBrowser";
    //立即发送
    public static final String SEND_SENSOR_DATA_NOW = "SendSensorDataNow";
    public static final String SEND_SENSOR_DATA_NOW_SYNC = "SendSensorDataNowSync";
    public static final String SEND_SENSOR_TRACK_EVENT = "SendSensorTrackEvent";
    public static final String SEND_SENSOR_TRACK_EVENT_SWITCH = "SendSensorTrackEventSwitch";
    //获取当前tab的文字
    public static final String SENSOR_GET_CURRENT_TAB_TEXT = "SensorGetCurrentTabText";

    /**
     * 传感器相关 结束！
     */
    public static final String ADD_FROM_INFO_TO_BUNDLE = "addFromInfoToBundle";

    private void exampleMethod(){
    }


    /**
     * These six values equal the simple names of the Function base classes. Two sample functions
     * return their constants as results.
     */
    public static final String NO_PARAM_NO_RESULT = "FunctionNoParamNoResult";
    public static final String NO_PARAM_HAS_RESULT = "FunctionNoParamHasResult";
    public static final String HAS_PARAM_NO_RESULT = "FunctionHasParamNoResult";
    public static final String HAS_PARAM_HAS_RESULT = "FunctionHasParamHasResult";
    public static final String HAS_PARAMS_HAS_RESULT = "FunctionHasParamsHasResult";
    public static final String HAS_PARAMS_NO_RESULT = "FunctionHasParamsNoResult";
    public static final String ON_RECOMMEND_ITEM_CLICK_RECEIVE = "onRecommendItemClickReceive";
    public static final String GET_TOP_MENU_BAR_MENUS = "GetTopMenuBarMenus";
    public static final String GET_CURRENT_PAGE_INFO = "get_current_page_info";

}
