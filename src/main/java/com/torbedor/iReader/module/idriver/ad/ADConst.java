/*
 * Collects the string keys and int codes that the reader's ad-related code shares, so that a value
 * written under one constant is read back under the same one. The members form groups by prefix:
 * COMMAND_ names, PARAM_ keys, POS_ and AD_POS_ position identifiers, VIP_PRIVILEGE_TYPE_ values,
 * and error codes paired with message strings. Nothing here has behaviour. Every member is public
 * static final, and each String and int is a compile-time constant that javac copies into the
 * classes that use it, so a changed value reaches such a class only after that class is
 * recompiled.
 */
package com.torbedor.iReader.module.idriver.ad;

/**
 * Lookups on these values match exact text: String.equals, switch case labels and map keys are all
 * case-sensitive. A new constant that repeats an existing value therefore addresses the same entry
 * as the older one, and several pairs further down already share a value in this way.
 */
public class ADConst {
    /**
     * Each SP_KEY_ value is the lower-case prefix sp_key_ followed by the same letters as the
     * constant's own name, which keeps the five of them apart from one another.
     */
    public static final String SP_KEY_GDT_APPID = "sp_key_gdt_appid";
    public static final String SP_KEY_BD_APPID = "sp_key_bd_appid";
    public static final String SP_KEY_KS_APPID = "sp_key_ks_appid";
    public static final String CUSTOM_VIEW_SKIP = "custom_view_skip";
    public static final String PARAM_IS_LOAD_AD = "param_is_load_ad";
    public static final String SP_KEY_YKY_APPID = "sp_key_yky_appid";
    public static final String SP_KEY_CSJ_APPID = "sp_key_csj_appid";
    /**
     * The value here lacks the command_ prefix that COMMAND_SHOW_TASK_DIALOG and
     * COMMAND_TRY_USE_PRIVILEGE carry, so the text of a value says nothing about whether it is a
     * command; match on the constant itself.
     */
    public static final String COMMAND_SET_FORCE_TRANSFER_EVENT = "set_force_transfer_event";
    public static final String PARAM_IS_NEXT_FLIP = "is_next_flip";
    public static final String FIRST_ENTER_INDEX = "first_enter_index";
    public static final String PARAM_IS_REJECTADSETTINGSCLOSE = "is_RejectADSettingsClose";
    public static final String COMMAND_SHOW_TASK_DIALOG = "command_show_task_dialog";
    public static final String COMMAND_TRY_USE_PRIVILEGE = "command_try_use_privilege";
    public static final String PARAM_IS_TIMEFREE = "is_timefree_book";
    public static final String PARAM_IS_SHOW_DETAIL_READ_PREFACE = "is_show_detail_read_preface";
    /**
     * The five VIP privilege types share the type_ prefix. VIP_PRIVILEGE_TYPE_ALL is just the
     * separate string "type_all" and not a combination of the other four, so comparing it with
     * equals against "type_flip" gives false.
     */
    public static final String VIP_PRIVILEGE_TYPE_FLIP = "type_flip";
    public static final String VIP_PRIVILEGE_TYPE_CLOSE_AD = "type_close_ad";
    public static final String VIP_PRIVILEGE_TYPE_DOWNLOAD = "type_download";
    public static final String VIP_PRIVILEGE_TYPE_TTS = "type_tts";
    public static final String VIP_PRIVILEGE_TYPE_ALL = "type_all";
    // 通知书架显示与隐藏标签的COMMAND
    public static final String COMMAND_SHOW_BOOKSHELF_GOLD_SIGN = "COMMAND_SHOW_BOOKSHELF_GOLD_SIGN";
    /**
     * This and COMMAND_SHOW_BOOKSHELF_GOLD_SIGN form a show/hide pair. Unlike most keys in the
     * class, their values are identical to their constant names in upper case.
     */
    public static final String COMMAND_HIDE_BOOKSHELF_GOLD_SIGN = "COMMAND_HIDE_BOOKSHELF_GOLD_SIGN";
    public static final String PARAM_IS_SHOW_GUIDE_UI = "is_show_guide_ui";
    public static final String COMMAND_EVENT_REPORT = "commend_event_report";
    public static final String COMMAND_EVENT_REPORT_TYPE = "commend_event_report_type";
    public static final String PARAM_ENABLE_NIGHT = "enableNight";
    public static final String PARAM_FONT_COLOR = "fontColor";
    public static final String PARAM_PAGE_COUNT = "page_count";
    public static final String POLY_EYE_SUPPORT = "polyEyeSupport";
    public static final String POLY_EYE_UUID = "polyEyeUUID";
    public static final String COMMAND_ISFREECHANNELBOOK = "isFreeChannelBook";
    /**
     * PARAM_IS_FREE_BOOK and PARAM_IS_FREE, further down, both hold "is_free_book", so a value put
     * under either name is read back by the other. Changing only one of the two values would split
     * them into separate entries.
     */
    public static final String PARAM_IS_FREE_BOOK = "is_free_book";
    public static final String PARAM_IS_LOCAL_BOOK = "is_local_book";
    public static final String PARAM_IS_NAVIGATION_SUCCESS = "isNavigationSuccess";
    public static final String PARAM_IS_REQUEST_SUCCESS = "is_request_success";
    public static final String PARAM_IS_TOKENEXPIRETIME = "is_tokenExpireTime";
    // 开屏广告
    public static final String POS_SPLASH = "SCREEN";
    public static final String POS_READ_BOTTOM = "READ_END";
    public static final String PARAM_CLICK_RANDOM = "param_click_random";
    public static final String COMMAND_GET_CLICK_RANDOM = "command_get_click_random";
    public static final String COMMAND_READ_TASK_DATA = "command_read_task_data";
    public static final String PARAM_CATALOG_FIRST_CHAPTER_NUM = "catalog_first_chapter_num";
    public static final String PARAM_IS_HAS_ASSET = "is_has_asset";
    public static final String PARAM_IS_CATALOG_TAIL = "is_catalog_tail";
    public static final String PARAM_BOOK_VIEW_ID = "book_view_id";
    public static final String COMMAND_DISABLE_TURN_PAGE = "disable_turn_page";
    public static final String COMMAND_ENABLE_TURN_PAGE = "enable_turn_page";
    /**
     * Most POS_ values are upper case, for example "SCREEN" and "READ_END", but POS_BOOK_PAGE,
     * POS_BOOK_SHELF and POS_SIGN_PAGE are lower case. Because comparison is case-sensitive,
     * "video_book" and "VIDEO_BOOK" are different positions.
     */
    public static final String POS_BOOK_PAGE = "video_book";
    public static final String POS_BOOK_SHELF = "video_bookshelf";
    public static final String FLOATTIME = "floatTime";
    public static final String PARAM_IS_SHOW_AD = "param_is_show_ad";
    /**
     * "VIDEO_CHAPTEREND" is a prefix of VIDEO_CHAPTEREND_FREE and VIDEO_CHAPTEREND_PAY below.
     * Equality keeps the three positions apart, whereas a startsWith test on the shorter value
     * would also match the other two.
     */
    public static final String POS_BOOK_CHAP_END = "VIDEO_CHAPTEREND";
    public static final String PARAM_IS_FREE = "is_free_book";
    public static final String PARAM_POSITION_ID = "position_id";
    public static final String PARAM_POS_FOR_SO = "pos_for_so";
    public static final String TTS_ISPLAY = "tts_isplay";
    /**
     * The short command values from here on (load_ad, show_ad, close_ad, get_height, is_show_ad,
     * is_load_ad) have no prefix. COMMAND_IS_SHOW_AD is "is_show_ad" while PARAM_IS_SHOW_AD is
     * "param_is_show_ad", so a command and a parameter with similar names never collide.
     */
    public static final String COMMAND_LOAD_AD = "load_ad";
    public static final String POS_QUIT_READING_BANNER = "QUIT_READING_BANNER";
    public static final String COMMAND_SHOW_AD = "show_ad";
    public static final String COMMAND_CLOSE_AD = "close_ad";
    public static final String COMMAND_GET_HEIGHT = "get_height";
    public static final String COMMAND_IS_SHOW_AD = "is_show_ad";
    public static final String COMMAND_IS_LOAD_AD = "is_load_ad";
    public static final String COMMAND_GET_CLOSE_AD_RECT = "get_close_ad_rect";
    public static final String POS_BOOK_CHAP_END_FREE = "VIDEO_CHAPTEREND_FREE";
    public static final String POS_LOCAL_BOOK_CHAP_END = "LOCALBOOK_CHAPTEREND";
    public static final String POS_VIDEO_CHAPTEREND_PAY = "VIDEO_CHAPTEREND_PAY";
    public static final String POS_VIDEO_PAGES_PAY = "VIDEO_PAGES_PAY";
    // 阅读器 页内插入广告id
    public static final String POS_PAGES = "PAGES";
    public static final String AD_POS_READ_PREFACE = "AD_POS_READ_PREFACE";
    public static final String POS_READ_PAGES = "READ_PAGES";
    public static final String POS_FIRSTSCREEN_PAGES = "FIRSTSCREEN_PAGES";
    public static final String POS_PAGE_WORD_LINK = "READ_TEXT";
    public static final String POS_VIDEO_DOUBLE = "VIDEO_DOUBLE";
    public static final String POS_VIDEO_AWAKEN = "VIDEO_AWAKEN";
    public static final String POS_CHAPTER_START = "READ_CPT_TOP";
    public static final String POS_CHAPTER_END = "READ_CPT_END";
    public static final String POS_DELAYED_SCREEN = "DELAYED_SCREEN";
    public static final String POS_PARAGRAPHS = "READ_CPT_TEXT";
    public static final String POS_VIDEO_READ = "VIDEO_READ";
    public static final String POS_CHAPTERREWARD_VIDEO = "CHAPTERREWARD_VIDEO";
    public static final String POS_RESET_PAGE_REMIND = "REST_PAGE_REMIND";
    public static final String POS_PICTURE_DOUBLE = "PICTURE_DOUBLE";
    public static final String POS_PICTURE_READ = "PICTURE_READ";
    public static final String POS_PICTURE_AWAKEN = "PICTURE_AWAKEN";
    public static final String POS_VIDEO_EXIT_WINDOW = "VIDEO_EXITWINDOW";
    /**
     * This is the only POS_ constant whose value equals its own name, "POS_ALL". It is an ordinary
     * string like the others and not a union of the positions above.
     */
    public static final String POS_ALL = "POS_ALL";
    public static final String CAHEVIDEO = "cacheVideoMatrial";
    public static final String JS_DATA_KEY_LOCAL_BOOK_VIDEO = "localBookVideo";
    /**
     * 1000 * 60 * 60 * 24 evaluates to 86,400,000 milliseconds, which is one day.
     * MILLISECOND_THREE_DAY below is three times that, 259,200,000.
     */
    public static final int MILLISECOND_THREE_DAY_TEST = 1000 * 60 * 60 * 24; // 测试，
    /**
     * The product is computed in int arithmetic. 259,200,000 fits below Integer.MAX_VALUE
     * (2,147,483,647), but the same product for 25 days would be 2,160,000,000, which overflows
     * and wraps to a negative number. A longer span therefore needs a long factor such as 1000L.
     */
    public static final int MILLISECOND_THREE_DAY = 1000 * 60 * 60 * 24 * 3;
    public static final String LAUNCHMODE = "launchMode";
    /**
     * The keys from LAUNCHMODE to HASLOGO are short camelCase or single-word values such as "from"
     * and "style". FROM_LOGO's "fromLogo" is also the value of COMMAND_PARAM_LOGO_URL further
     * down, so both names address one entry.
     */
    public static final String FROM = "from";
    public static final String SCREEN_STYLE = "style";
    public static final String OPEN_PIC = "openPic";
    public static final String DOWN_URL = "downUrl";
    public static final String DOWN_PIC = "downPic";
    public static final String OPEN_SCREEN_URL = "openScreenPicUrl";
    public static final String FROM_LOGO = "fromLogo";
    public static final String POLY_SCREEN_TIME_OUT = "polyScreenTimeOut";
    public static final String HASLOGO = "hasLogo";
    public static final String PARAM_TASK_ID = "param_task_id";
    public static final String PARAM_OPEN_SOURCE = "param_open_source";
    public static final String PARAM_IS_DIRECT_READ = "is_direct_read";
    // 是否打开了阅读器
    public static final String PARAM_IS_OPEN_BOOK = "is_open_book";
    public static final String PARAM_OPEN_CHANNEL = "param_open_channel";
    // 书籍所在目录的index
    public static final String PARAM_CATALOG_INDEX = "catalog_index";
    public static final String PARAM_IS_FINEBOOK = "is_finebook";
    public static final String PARAM_RETURN_BOOLEAN = "param_return_boolean";
    public static final String PARAM_REWARD_RETURN_BOOLEAN = "param_reward_return_boolean";
    public static final String PARAM_IS_CATALOG_FIRST = "is_catalog_first";

    /**
     * The chapter and page keys from here keep old_ and new_ indices, a curr_ index and a plain
     * chapter_index as four distinct strings. A value stored under one of them is never found
     * under another.
     */
    public static final String PARAM_BOOK_ID = "book_id";
    public static final String PARAM_BOOK_NAME = "book_name";
    public static final String PARAM_OLD_CHAPTER_INDEX = "old_chapter_index";
    public static final String PARAM_NEW_CHAPTER_INDEX = "new_chapter_index";
    public static final String PARAM_OLD_PAGE_INDEX = "old_page_index";
    public static final String PARAM_NEW_PAGE_INDEX = "new_page_index";
    public static final String PARAM_BOOK_CONTAINER_ID = "book_container_id";
    public static final String PARAM_CURR_CHAPTER_INDEX = "curr_chapter_index";
    public static final String PARAM_BOOK_EDGE_WIDTH = "book_edge_width";
    public static final String PARAM_IS_AUTO_SCROLLING = "is_auto_scrolling";
    public static final String PARAM_CHAPTER_NAME = "chapter_name";
    public static final String PARAM_CHAPTER_INDEX = "chapter_index";
    public static final String PARAM_IS_CHAPTER_LAST_PAGE = "is_chapter_last_page";
    public static final String PARAM_IS_PLAYING_TTS = "is_playing_tts";
    /**
     * The two insert positions differ only in the suffix after INSERTCONTENT_, so code that checks
     * only the prefix would treat top and bottom alike.
     */
    public static final String POS_PAGE_TOP = "INSERTCONTENT_TOP";
    public static final String POS_PAGE_BOTTOM = "INSERTCONTENT_BOTTOM";
    public static final String PARAM_AD_ID = "param_ad_id";
    public static final String PARAM_AD_RECT = "ad_rect";
    public static final String PARAM_AD_NOT_CLICK = "param_ad_not_click";
    public static final String PARAM_AD_CAN_CLICK = "param_ad_can_click";
    public static final String PARAM_AD_WEBP_PATH = "webp_path";
    //播放开屏视频的Path
    public static final String DELAY_SCREEN_VIDEO_PATH = "delayVideoPath";
    //播放开屏视频的跳过时长
    public static final String PARAM_SKIP_TIME = "PARAM_SKIP_TIME";
    public static final String PARAM_SHOW_VIDEO_AMOUNT = "param_show_video_amount";
    public static final String TTS_ISPLAY_STATUS = "tts_isplay_status";
    public static final String PARAM_STATUS = "param_status";
    public static final String MARK = "mark";
    public static final String PARAM_RESULT = "param_result";
    /**
     * COMMAND_NOTIFY_INDEX and the generic keys that follow it (param_index, param_count,
     * param_type, param_time) contain no book or ad context in their text. Any two uses that put
     * them in one map therefore share those entries.
     */
    public static final String COMMAND_NOTIFY_INDEX = "notify_index";
    public static final String PARAM_INDEX = "param_index";
    public static final String PARAM_COUNT = "param_count";
    public static final String PARAM_TYPE = "param_type";
    public static final String COMMAND_OPEN_BOOK = "open_book";
    public static final String COMMAND_CLOSE_BOOK = "close_book";
    public static final String PARAM_CHAPTER_SUB_INDEX = "is_chapter_sub_index";
    public static final String PARAM_TIME = "param_time";
    public static final String COMMAND_ON_PAUSE = "on_pause";
    public static final String COMMAND_ON_RESUME = "on_resume";
    public static final String COMMAND_CLICK_AD = "click_ad";
    public static final String COMMAND_CLICK_BANNER = "click_banner";
    public static final String COMMAND_EXPOSE_BANNER = "expose_banner";
    public static final String COMMAND_ON_THEME_CHANGE = "on_theme_change";
    public static final String COMMAND_CHAP_END_ISSHOWN = "chap_end_isshown";
    public static final String COMMAND_CHAP_END_COIN_REWARD_GET_HTML = "chap_end_coin_reward_get_html";
    public static final String COMMAND_PAGE_CHANGED = "notice_read_page_changed";
    public static final String COMMAND_PAGE_RESET = "notice_read_page_reset";
    public static final String COMMAND_ADD_CHILD = "add_child";
    public static final String PARAM_ADD_CHILD_SUCCESS = "add_child_success";
    public static final String ACTION_REMOVE_PATCH_PAGE = "action_remove_patch_page";
    public static final String ACTION_NO_AD_GIFT = "action_no_ad_gift";
    /**
     * -3 is the only negative int in this class, so it cannot equal any of the error codes below,
     * which lie between 100 and 209.
     */
    public static final int CLICK_AD_CLOSE = -3;
    public static final String COMMAND = "transact_command";
    public static final String COMMAND_READ_CONFIG_CHANGED = "read_config_changed";
    public static final String COMMAND_GET_TAG = "command_get_tag";
    public static final String COMMAND_MEASURE_VIEW = "command_measure_view";
    public static final String PAGE_TYPE_TAG = "insert_page_tag";
    public static final String COMMAND_GET_FLOAT_AD = "command_get_float_ad";
    public static final String COMMAND_CHECK_QUIT_TASK_DIALOG = "command_check_quit_task_dialog";
    public static final String POLY_EYE_SCENE = "bookshelf";
    public static final String CY_PINPAI_POS = "bookShelfPolyEye";
    public static final String CY_PINPAI_LAST_SHOW_AD_TIME = "cy_pp_last_show_ad_pos_";
    /**
     * The value is the String "1", not the int 1. equals matches only the exact text "1", so an
     * Integer 1 or the string "01" does not match it.
     */
    public static final String REWARD_POS_ACTION_SHOW = "1";
    public static final String PARAM_CHAP_END_VIDEO_SWITCH = "chap_end_video_switch";
    /**
     * PARAM_HAS_PREV_CHAP ("hasPrevChap") and PARAM_HAS_PREV_CHAPTER further down
     * ("hasPrevChapter") are different keys. A value stored under one of them is not found under
     * the other.
     */
    public static final String PARAM_HAS_PREV_CHAP = "hasPrevChap";
    public static final String PARAM_POSITION = "param_position";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_TRANSFER_EVENT = "param_transfer_event";
    public static final String PARAM_IS_LAST_PAGE_IN_CHAPTER_KEY = "param_is_last_page_in_chapter_key";
    public static final String PARAM_ENABLE_VOLUME_KEY = "param_enable_volume_key";
    public static final String COMMAND_CHECKUSERANDBOOKSTATUS_SUCCESS = "checkUserAndBookStatus_Success";
    public static final String PARAM_BOOK_EFFECT_MODE = "book_effect_mode";

    public static final String PARAM_BOOK_DETAIL_DATA = "book_detail_data";
    public static final String PARAM_BOOK_ENABLE_SHOWSYSBAR = "book_enable_show_system_bar";
    public static final String AD_POS = "ad_pos";
    public static final String AD_POS_BOOK_DETAIL_PREFACE = "AD_POS_BOOK_DETAIL_PREFACE";
    public static final String AD_POS_TASK_DIALOG = "AD_POS_TASK_DIALOG";
    public static final String AD_POS_PAGE_PATCH = "AD_POS_PAGE_PATCH";
    public static final String PARAM_PAGE_PERCENT_IN_CHAPTER = "pageMinPercentInChapter";

    public static final String SEC_FLOOR_VIDEO_URL = "secFloorVideoUrl";
    public static final String SEC_FLOOR_PIC = "secFloorPic";
    public static final String SEC_FLOOR_PICURL = "secFloorPicUrl";

    //开屏广告 广告源
    public static final String AD_SOURCE = "adSource";
    /**
     * AD_SOURCE, just above, holds "adSource", the same value as COMMAND_PARAM_ADSOURCE further
     * down. The source name given here is upper case and is compared case-sensitively.
     */
    public static final String AD_SOURCE_VIVO = "VIVO";
    public static final String PARAM_IS_NEED_SHOW_AD = "is_need_show_ad";
    public static final String COMMAND_GET_HTML = "get_html";
    public static final String PARAM_HTML = "PARAM_HTML";
    public static final String ACTION_FETCH_POLY_EYE_DATA = "fetchData";
    /**
     * The four ACTION_CLICK_/ACTION_EXPOSE_ values hold exactly the same strings as
     * CLICK_TYPE_DOWN_AD, CLICK_TYPE_SEC_FLOOR, EXPOSE_TYPE_DOWN_AD and EXPOSE_TYPE_SEC_FLOOR
     * below. Either name of each pair therefore matches the other, and changing only one value
     * separates them.
     */
    public static final String ACTION_CLICK_TYPE_SEC_FLOOR = "CLICK_TYPE_SEC_FLOOR";
    public static final String ACTION_EXPOSE_TYPE_SEC_FLOOR = "EXPOSE_TYPE_SEC_FLOOR";
    public static final String ACTION_CLICK_TYPE_DOWN_AD = "CLICK_TYPE_DOWN_AD";
    public static final String ACTION_EXPOSE_TYPE_DOWN_AD = "EXPOSE_TYPE_DOWN_AD";
    public static final String ACTION_HANDLE_POLY_EYE_JUMP = "JUMP";
    public static final String POLY_INTERVAL_KEY = "polyInterval";
    public static final String POLY_IS_SKIP = "polySkip";
    public static final String PARAM_IS_ADD_BOOK_SHELF = "is_add_book_shelf";
    public static final String CLICK_TYPE_DOWN_AD = "CLICK_TYPE_DOWN_AD";
    public static final String CLICK_TYPE_SEC_FLOOR = "CLICK_TYPE_SEC_FLOOR";
    public static final String EXPOSE_TYPE_DOWN_AD = "EXPOSE_TYPE_DOWN_AD";
    public static final String EXPOSE_TYPE_SEC_FLOOR = "EXPOSE_TYPE_SEC_FLOOR";
    public static final String POLY_IS_ENTER_AD = "polyEnterAd";

    public static final String PARAM_AMOUNT = "param_amount";

    public static final String POS_SIGN_PAGE = "video_sign";

    public static final String PARAM_OPEN_PAGE = "param_open_page";
    public static final String COMMAND_HASGET_BOOKSTATUS = "hasGet_BookStatus";
    public static final String COMMAND_INIT_AD_IMGS = "init_ad_imgs";
    public static final String GET_WARM_INTERVAL_TIME = "get_warm_interval_time";

    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_IS_VLAYOUT = "is_vlayout";

    public static final String BROADCAST_ACTION_BUY_VIP = "broadcast_action_buy_vip";

    /**
     * The two account-change status keys differ only in their book_store_ and book_shelf_
     * prefixes, which gives the store and the shelf separate entries.
     */
    public static final String STATUS_USER_ACCOUNT_CHANGE = "book_store_user_account_change_status";
    public static final String STATUS_USER_ACCOUNT_CHANGE_FOR_BK_SHELF = "book_shelf_user_account_change_status";




    public static final String PARAM_ACTION = "param_action";
    public static final String PARAM_BTN_TEXT = "param_btn_text";
    public static final String PARAM_INTERSTITIAL_POSITION = "param_interstitial_position";

    /**
     * COMMAND_POLY_EYE_ACTION is the bare "action", while PARAM_ACTION is "param_action". They are
     * two different keys and never read each other's values.
     */
    public static final String COMMAND_POLY_EYE_ACTION = "action";
    public static final String JUMP_U_PLUS_MAGAZINE = "jump_u_plus_magazine";
    public static final String CLICK_U_PLUS_MAGAZINE = "click_u_plus_magazine";
    public static final String PARAM_BUTTON_TEXT = "param_button_text";
    public static final String PARAM_CLOSE_TEXT = "param_close_text";
    // 阅读器页面大小发生变化  key
    public static final String PARAM_BOOK_MEASURE_WIDTH = "book_measure_width";
    public static final String PARAM_BOOK_MEASURE_HEIGHT = "book_measure_height";
    public static final String PARAM_PAGE_INDEX = "page_index";
    public static final String PARAM_HAS_PREV_CHAPTER = "hasPrevChapter";
    public static final String PARAM_FULL_SCREEN_NEXT_PAGE = "full_screen_next_page";
    public static final String PARAM_RESULT_TIP = "param_result_tip";
    public static final String MSG = "msg";
    public static final String PARAM_SCREEN_DURATION = "screen_duration";
    public static final String COMMAND_SHOULDSHOWAD_INFEE = "shouldShowAD_InFee";
    public static final String COMMAND_ON_HIDE = "on_hide";
    /**
     * "position" is distinct from PARAM_POSITION ("param_position") and PARAM_POSITION_ID
     * ("position_id"), so these three names address three different entries.
     */
    public static final String COMMAND_PARAM_POSITION = "position";
    /**
     * This value and COMMAND_PARAM_LOGO_URL below repeat AD_SOURCE ("adSource") and FROM_LOGO
     * ("fromLogo"). Despite its LOGO_URL name, the second one reads and writes the fromLogo entry.
     */
    public static final String COMMAND_PARAM_ADSOURCE = "adSource";
    public static final String COMMAND_PARAM_LOGO_URL = "fromLogo";
    public static final String COMMAND_PARAM_IMAGEURL = "imageUrl";
    public static final String COMMAND_PARAM_FORBID_PRESS = "forbid_press";
    public static final String COMMAND_PARAM_KEY = "key";
    public static final String COMMAND_EYE_OPEN_SCREEN = "POLYEYESSCREEN";

    public static final String PARAM_CHAP_END_ISSHOWN = "param_chap_end_isshown";

    public static final String COMMAND_QUIT_BANNER_SHOW = "quit_banner_show";
    public static final String COMMAND_LOAD_BANNER = "load_banner";

    /* 阅读器 广告错误码 BEGIN */
    // 请求接口成功，但是没有广告填充
    public static final int API_NO_FILL = 100;
    // 请求成功，但是数据解析异常
    public static final int API_JSON_ERR = 101;
    // 网络错误
    public static final int API_NET_ERR = 200;
    // 资源错误
    public static final int API_ERROR = 202;
    // 请求成功，但超时时间已到，不符合显示条件
    public static final int API_TIMEOUT = 201;
    // 资源缺失
    public static final int AD_ERROR_LOST_RESOURCES = 203;
    // 广告渲染失败
    public static final int AD_ERROR_RENDER_FAIL = 204;
    // 原生模板广告渲染失败
    public static final int AD_ERROR_NO_NATIVE_EXPRES = 205;
    // 未知错误
    public static final int AD_ERROR_UNKNOWN = 206;
    // 资源加载超时
    public static final int AD_ERROR_RESOURCES_LOAD_TIMEOUT = 207;
    // 不支持此类型广告
    public static final int AD_ERROR_UNSUPPORTED_AD = 208;
    // 无广告填充
    public static final int AD_ERROR_NO_AD = 209;
    // 错误信息
    public static final String API_NO_FILL_STR = "请求成功，但没有广告填充";
    /**
     * The error codes above are not declared in numeric order: API_TIMEOUT is 201 yet comes after
     * API_ERROR, which is 202. By value the set is 100, 101 and then 200 to 209 with no gaps. Each
     * _STR message pairs with the code of the same name only through that name, since nothing in
     * this class maps a code to its text, so a new code needs its own message constant.
     */
    public static final String API_JSON_ERR_STR = "请求成功，但是数据解析异常";
    public static final String API_NET_ERR_STR = "网络错误";
    public static final String API_ERROR_STR = "资源错误";
    public static final String API_TIMEOUT_STR = "请求成功，但超时时间已到，不符合显示条件";
    public static final String AD_ERROR_LOST_RESOURCES_STR = "资源缺失";
    /**
     * This message and AD_ERROR_NO_NATIVE_EXPRES_STR hold identical text. Codes 204 and 205
     * therefore show the same message, and only the int code tells them apart.
     */
    public static final String AD_ERROR_RENDER_FAIL_STR = "原生模板广告渲染失败";
    public static final String AD_ERROR_NO_NATIVE_EXPRES_STR = "原生模板广告渲染失败";
    public static final String AD_ERROR_UNKNOWN_STR = "未知错误";
    public static final String AD_ERROR_RESOURCES_LOAD_TIMEOUT_STR = "资源加载超时";
    public static final String AD_ERROR_UNSUPPORTED_AD_STR = "不支持此类型广告";
    /**
     * Code 100 (API_NO_FILL) and code 209 (AD_ERROR_NO_AD) both describe an absent ad, but they
     * carry different messages and remain distinct codes.
     */
    public static final String AD_ERROR_NO_AD_STR = "无广告";

    public static final String RESPONSE_MINI_PROGRAM_STATUS_KEY = "response_mini_program";
    public static final String LAUNCH_MINI_PROGRAM_STATUS_KEY = "launch_mini_program";
}
