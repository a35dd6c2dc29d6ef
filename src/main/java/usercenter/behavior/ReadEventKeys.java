/*
 * Holds the string constants used as event names, parameter keys and fixed parameter values for
 * reading and page behavior tracking. Event names follow a shape like click_Readpage_Top_Content,
 * while parameter keys are lower snake_case such as book_id. The Unicode-escaped values are labels
 * sent as parameter values, not keys. The class only holds public static final strings, so
 * changing a value changes the data sent even when the Java name stays the same.
 */
package usercenter.behavior;

public class ReadEventKeys {
    /**
     * A preformatted value, not a key: zero with two decimals and a percent sign.
     */
    public static final String zeroPercent = "0.00%";
    /**
     * Marks entry to the reader and is paired with leaveReadPage below. Both names are sent as-is,
     * so their odd capitalization must stay.
     */
    public static final String enterReadPage = "enter_Read_Page";
    public static final String enterSettingReadingPage = "enter_SettingReading_Page";//进入阅读设置页
    public static final String leaveReadPage = "leave_Read_Page";
    public static final String slideReadFunctionContent = "slide_Readpage_ReadFunction_Content";//阅读功能内容滑动
    public static final String clickReadFunctionContent = "click_Readpage_ReadFunction_Content";//阅读功能内容点击
    public static final String clickTopContent = "click_Readpage_Top_Content";//顶部内容点击
    public static final String clickBookshelfContent = "click_Bookshelf_Content";//书架内容点击
    public static final String clickAddBookshelfWindow = "click_Readpage_AddBookshelf_Window";//加入书架弹窗点击
    public static final String clickKeepBackWindow = "click_Readpage_KeepBack_Window";//退出阅读器弹窗点击
    public static final String clickFunctionSettingButton = "click_Readpage_FunctionSetting_Button";//功能区-功能设置点击
    public static final String getBookshelfContent = "get_Bookshelf_Content";//获取书架内容
    public static final String clickListenButton = "click_Listen_Button";//点击收听
    /**
     * Parameter keys start here, and their values are lower snake_case.
     */
    public static final String slideType = "slide_type";//滑动方向
    public static final String chapterId = "chapter_id";//章节ID
    public static final String chapter = "chapter";//章节
    public static final String endChapter = "end_chapter";//结束章节
    public static final String position = "position";//点击位置
    public static final String blockType = "block";//点击区块
    /**
     * Escaped labels like this one are sent as values. A change to the escape changes the value
     * the server receives.
     */
    public static final String bottomArea = "\u5e95\u90e8";//底部区域
    /**
     * A numeric identifier kept as a String so it can go straight into a String-valued params map
     * such as KafkaEventJson's.
     */
    public static final String code937 = "937";
    public static final String readSetting = "\u9605\u8bfb\u8bbe\u7f6e";//阅读设置
    public static final String topArea = "\u9876\u90e8";//顶部区域
    public static final String code938 = "938";
    public static final String bookArea = "\u4e66\u7c4d\u533a";//书籍区域
    public static final String chapterTail = "\u7ae0\u5c3e";//章节尾
    public static final String readFunction = "\u9605\u8bfb\u529f\u80fd";//阅读功能
    public static final String functionBox = "\u529f\u80fd\u76d2\u5b50";//功能盒子
    public static final String getChaptertailBlock = "get_Readpage_Chaptertail_Block";//获取章节尾
    public static final String clickChaptertailContent = "click_Readpage_Chaptertail_Content";//章节尾内容点击
    /**
     * This event name has no comment of its own. Its value lines up with the functionBox label
     * above.
     */
    public static final String clickFunctionBoxContent = "click_Readpage_FunctionBox_Content";
    public static final String type = "type";//类型
    public static final String book = "\u4e66";//书
    public static final String news = "\u8d44\u8baf";//资讯
    /**
     * A plain ASCII value, separate from the escaped otherName in the page_key block.
     */
    public static final String other = "other";
    public static final String progress = "progress";//进度
    public static final String endProgress = "end_progress";//结束进度
    public static final String digestId = "digest_id";//摘要ID
    public static final String popWindow = "pop_Window";//弹窗弹出
    /**
     * popupType, popupLabel and popupName hold the same value, so code that compares values cannot
     * tell them apart.
     */
    public static final String popupType = "\u5f39\u7a97";//弹窗
    public static final String underlinePopup = "\u5212\u7ebf\u5f39\u7a97";//划线弹窗
    /**
     * Same value as floatWindow below.
     */
    public static final String floatType = "\u6d6e\u7a97";//浮窗
    public static final String bookName = "book_name";//书籍名称
    public static final String bookId = "book_id";//书籍id
    public static final String bookType = "book_type";//书籍类型
    public static final String contentType = "content_type";//内容类型
    public static final String contentId = "content_id";//内容ID
    /**
     * Held as a String for the same reason as code937.
     */
    public static final String code680 = "680";
    public static final String popupInstallVoiceWindow = "popup_Readpage_InstallVoiceReading_Window";//朗读安装弹窗
    public static final String code679 = "679";
    public static final String floatWindow = "\u6d6e\u7a97";//浮窗
    public static final String popupLabel = "\u5f39\u7a97";//弹窗
    public static final String popupAddBookshelfWindow = "popup_Readpage_AddBookshelf_Window";//加入书架弹窗
    public static final String popupKeepBackWindow = "popup_Readpage_KeepBack_Window";//退出阅读器弹窗
    public static final String url = "url";//跳转链接
    public static final String clickWindow = "click_window";//弹窗点击
    /**
     * A key only; the window kinds it takes are the escaped labels such as popupType and
     * floatType.
     */
    public static final String windowType = "window_type";
    public static final String agreement = "agreement";//协议
    public static final String content = "content";//内容块标识
    public static final String contents = "contents";
    public static final String windowName = "window_name";//弹窗名称
    /**
     * Phone-number and photo-access popups each have a popup name and a matching click name. Both
     * halves must change together.
     */
    public static final String popupCollectPhoneWindow = "popup_CollectPhoneNumber_Window";//采集手机号弹窗
    public static final String clickCollectPhoneWindow = "click_CollectPhoneNumber_Window";//采集手机号点击
    public static final String popupReadPhotosWindow = "popup_ReadPhotosDocuments_Window";//读取相册弹窗
    public static final String clickReadPhotosWindow = "click_ReadPhotosDocuments_Window";//读取相册弹窗点击
    public static final String clickInstallVoiceWindow = "click_Readpage_InstallVoiceReading_Window";//朗读安装弹窗点击
    /**
     * Page-description keys used together: page, page_number, page_key and page_type.
     */
    public static final String page = "page";
    public static final String pageNumber = "page_number";
    public static final String pageKey = "page_key";
    public static final String pageType = "page_type";
    public static final String button = "button";
    public static final String grade = "grade";
    public static final String buttonType = "button_type";
    public static final String fromPage = "from_page";
    public static final String cid = "cid";
    public static final String state = "state";
    public static final String isHear = "is_hear";
    public static final String popupMarkWindow = "popup_Mark_Window";//批注弹窗
    public static final String clickMarkingContent = "click_Readpage_Marking_Content";//批注内容区域点击
    public static final String tab = "tab";
    /**
     * The constant's name differs from its value; the value sent is just "tg".
     */
    public static final String tgParam = "tg";
    public static final String clickSecretWindow = "click_Secret_Window";//隐私弹窗点击
    /**
     * keepPageInfo, bookInfo and useUrlFrom have camel-case values, unlike the snake_case keys
     * around them.
     */
    public static final String keepPageInfo = "keepPageInfo";
    public static final String bookInfo = "bookInfo";
    public static final String status = "status";
    public static final String fromPageType = "from_page_type";
    public static final String fromPageKey = "from_page_key";
    public static final String useUrlFrom = "useUrlFrom";
    public static final String urlParams = "url_params";
    /**
     * The placeholder value is the literal word "none", not an empty string.
     */
    public static final String noneValue = "none";

    /**
     * Same value as button above, so the two are interchangeable.
     */
    public static final String buttonName = "button";
    public static final String content_number = "content_number";
    public static final String recommend = "recommend";
    public static final String isFirst = "is_first";
    public static final String reading = "reading";
    public static final String bookNumber = "book_number";
    public static final String tag = "tag";
    public static final String writer = "writer";
    public static final String popularity = "popularity";
    public static final String reviews = "reviews";
    public static final String discount = "discount";

    /**
     * A camel-case key, unlike the snake_case keys above.
     */
    public static final String pointId = "pointId";

    /**=======================page_key=======================**/
    // 我的页
    public static final String mineName = "\u6211\u7684";
    /**
     * The page_key block mixes escaped labels (mineName, welfarePage, bookshelfName, readerName)
     * with ASCII keys (mine, welfare, bookshelf, bookDetail). Which set a caller uses decides what
     * is sent.
     */
    public static final String welfarePage = "\u798f\u5229\u9875";
    // 我的书架页
    public static final String bookshelfName = "\u4e66\u67b6";
    // 其它
    public static final String otherName = "\u5176\u5b83";
    // 弹窗
    public static final String popupName = "\u5f39\u7a97";
    /**
     * The ASCII counterpart of the escaped popupName above.
     */
    public static final String popupWindow = "popup_window";

    // 书详情页
    public static final String bookDetail = "bookdetail";

    // 阅读器
    public static final String readerName = "\u9605\u8bfb\u5668";
    // 隐私协议
    public static final String privacyAgreement = "\u9690\u79c1\u534f\u8bae";
    // 我的页
    public static final String mine = "mine";
    // 福利页
    public static final String welfare = "welfare";
    // 书架
    public static final String bookshelf = "bookshelf";
    /**=======================page_key======================= **/
}
