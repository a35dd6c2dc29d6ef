/*
 * Holds the Bundle keys and the action code used to build reward video requests for the ad proxy.
 * RewardVideoPreloader fills ACTION, POSITION, PRE_LOAD and CODE_ID; the other keys carry reading,
 * sign-in, logging and H5 context for other request types.
 */
package ad.manager;

public class RewardVideoKeys {

    /**
     * The key under which the int action code is stored.
     */
    public static final String ACTION = "reward_video_action";
    public static final String POSITION = "reward_video_position"; // 广告位置
    public static final String BOOK_ID = "reward_video_book_id"; // 书籍ID
    public static final String BOOK_NAME = "reward_video_book_name"; // 书籍名称
    public static final String CHAPTER_INDEX = "reward_video_chapter_index"; // 章节索引
    public static final String SIGN_DATE = "reward_video_sign_date"; // 签到日期
    public static final String CHAPTER_GAP = "reward_video_chapter_gap"; // 章节间隔
    public static final String LOG_SOURCE = "reward_video_log_source"; // 日志来源
    public static final String SUCCESS = "reward_video_success"; // 是否成功
    public static final String IS_READ_PAGE = "reward_video_is_read_page"; // 是否阅读页
    public static final String H5_PARAM_EXT = "reward_video_h5_param_ext"; // H5透传参数
    public static final String CODE_ID = "reward_video_code_id"; // 广告代码位
    public static final String PRE_LOAD = "reward_video_pre_load"; // 预加载
    /**
     * Stored under ACTION to mark a request as a preload; it is an int, not a Bundle key.
     */
    public static final int PRE_LOAD_ACTION_CODE = 100;
    public static final String TASK_ID = "reward_video_task_id"; // 任务ID
}
