/*
 * Holds the string keys and command names shared by both sides of a Bundle transact call, plus
 * small integer constants. TRANSACT_COMMAND_KEY holds the command name. The PARAM_ keys carry
 * arguments or reply values. Both sender and receiver must use the same strings, since a key that
 * differs by even one character is read as absent.
 */
package app.reward.bridge;

public class RewardKeys {

    /**
     * Every message built by RewardBridge puts its CMD_ value under this key, and the receiver
     * dispatches on it.
     */
    public static final String TRANSACT_COMMAND_KEY = "transact_command";
    public static final String CMD_CHAPTERREWARD_CLEAR = "command_chapterrewardmanager_clear";
    public static final String CMD_READAWARD_CLEAR = "command_readawardmanager_clear";
    public static final String CMD_READAWARD_ON_ACTION = "command_readawardmanager_onreadawardaction";
    public static final String CMD_READAWARD_REQUEST_ENTRANCE_INFO = "command_readawardmanager_request_entranceinfo";
    public static final String CMD_READAWARD_IS_START_RECORD = "command_readawardmanager_isstartrecord";
    public static final String CMD_CHAPTERREWARD_IS_IN_REWARD_TIME = "command_chapterrewardmanager_isinrewardtime";
    public static final String CMD_CHAPTERREWARD_SET_CHAPTER_READ = "command_chapterrewardmanager_setchapterread";
    public static final String CMD_CHAPTERREWARD_IS_SHOWING = "command_chapterrewardmanager_isshowing";
    public static final String CMD_READ_TASK_INFO = "command_read_task_info";
    public static final String CMD_ON_OPEN_HALF_TASK_H5 = "command_onopenhalftaskh5";
    public static final String CMD_IS_PLAYING = "command_isplaying";
    public static final String CMD_PAGE_CHANGE_WITHOUT_AD_DIALOG = "command_page_change_without_ad_dialog";
    public static final String CMD_CHAPTERREWARD_INFO = "command_chapterreward_info";
    public static final String CMD_CHAPTERREWARD_CLICK = "command_chapterreward_click";
    public static final String CMD_THEME_CHANGE = "command_theme_change";
    public static final String CMD_CHAPTERREAD_SIGN_CLICK = "command_chapterread_sign_click";


    /**
     * The book and chapter ids are stored as ints by RewardBridge.setChapterRead, so the receiver
     * must read them with getInt.
     */
    public static final String PARAM_BOOK_ID = "param_book_id";
    public static final String PARAM_CHAPTER_ID = "param_chapter_id";
    /**
     * Holds a caller-formatted date string, not a timestamp.
     */
    public static final String PARAM_FORMAT_DATE = "param_format_date";
    public static final String PARAM_IS_REQUEST_REPORT_DATA = "param_is_requestreportdata";
    public static final String PARAM_ON_READAWARD_ACTION = "param_onreadawardaction";
    public static final String PARAM_CUR_TASK_TIME = "param_cur_task_time";
    public static final String PARAM_CUR_TASK_COIN = "param_cur_task_coin";
    /**
     * The single reply key for every yes-or-no query in RewardBridge; when it is absent, those
     * queries report false.
     */
    public static final String PARAM_BOOLEAN = "param_boolean";

    /**
     * Status and count for a chapter reward are sent as ints together in one
     * CMD_CHAPTERREWARD_INFO message.
     */
    public static final String PARAM_CHAPTERREWARD_STATUS = "param_chapterreward_status";
    public static final String PARAM_CHAPTERREWARD_COUNT = "param_chapterreward_count";
    public static final String PARAM_BOOK_EFFECT_MODE = "param_book_effect_mode";

    /**
     * Each VALUE_ constant equals the number in its name.
     */
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;

    public static final String SCREEN_DURATION = "screen_duration";

    /**
     * 听书
     */
    public static final String PARAM_IS_PLAYING_TTS = "param_is_playing_tts";

    public static final String PARAM_IS_AUTO_SCROLLING = "param_is_auto_scrolling";
    public static final String PARAM_BOOK_NAME = "param_book_name";
}
