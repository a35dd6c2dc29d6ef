/*
 * Defines server endpoint strings on one base URL and provides helpers that append common query
 * parameters, replace a query parameter and test a URL's host. The base comes from the
 * ireader.server.url system property, or a local default, with one trailing slash removed so each
 * path can start with "/". Constants are evaluated once when the class loads, so a property set
 * later has no effect. appendURLParam and appendURLParamNoSign add the account parameters from
 * Account, then fixed parameters built from Device values.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

public class URL {

    /**
     * System property key, read once during class initialization, that picks the server base.
     */
    public static final String PROPERTY_SERVER_URL = "ireader.server.url";

    /**
     * trimEnd removes only one trailing slash, so a property ending in "/" still yields paths like
     * base + "/h5" without "//"; a property ending in two slashes keeps one.
     */
    public static final String URL_BASE = trimEnd(System.getProperty(PROPERTY_SERVER_URL, "http://127.0.0.1:18080"));

    /**
     * Alias of URL_BASE; both names point to the same server.
     */
    public static final String URL_BASE_PHP = URL_BASE;
    public static final String URL_BASE_H5_THIRD = URL_BASE + "/h5";
    public static final String URL_LOG_V2 = URL_BASE + "/log";

    // account
    public static final String URL_ACCOUNT_REGIST = URL_BASE + "/account/register";
    public static final String URL_AUTO_REGISTER = URL_BASE + "/account/autoRegister";
    public static final String URL_ACCOUNT_ZYEID = URL_BASE + "/account/zyeid";
    public static final String URL_ACCOUNT_GOLD_AND_CASH = URL_BASE + "/account/goldAndCash";
    public static final String URL_ONLINE_ACCOUNT = URL_BASE + "/account/index?act=home";
    public static final String URL_UNBIND_PAGE = URL_BASE + "/account/unbind.html";
    public static final String URL_USER_SIGN = URL_BASE + "/welfare/sign";
    public static final String URL_PRIVACY = URL_BASE + "/statement/privacy.html";
    public static final String URL_PRIVACY_AGREEMENT = URL_PRIVACY;
    public static final String URL_USE_PROTOCOL = URL_BASE + "/statement/agreement.html";
    public static final String URL_POSTAL_PEM_URL_GET = URL_BASE + "/oaid/cert";

    // book store
    public static final String URL_ONLINE_HOMEPAGE = URL_BASE + "/store/index";
    public static final String URL_ONLINE_CATEGORY = URL_BASE + "/store/category?act=home";
    public static final String URL_CHANNEL_VIP = URL_BASE + "/store/channel?key=vip";
    public static final String URL_CHANNEL_LISTEN_BOOK = URL_BASE + "/store/channel?key=listen";
    public static final String URL_ONLINE_SPECIAL_BOOK = URL_BASE + "/store/special";
    /**
     * Ends with "usr=" so callers append the user value directly; the constants ending in "bid="
     * or "id=" work the same way with their ids.
     */
    public static final String URL_ONLINE_SHOP_ENTRANCE = URL_BASE + "/store/shop?usr=";
    public static final String URL_FREE_MODE_SIGN_JUMP_DEFAULT = URL_BASE + "/welfare/signJump";
    /**
     * Not final, so other code may replace this default at run time.
     */
    public static String URL_WELFARE_DEFAULT = URL_BASE + "/welfare/index";
    public static final String URL_MARKET = URL_BASE + "/market/index";
    public static final String URL_HELPER_CENTER = URL_BASE + "/help/index";
    public static final String URL_MY_FEEDBACK = URL_BASE + "/help/feedback";
    public static final String URL_SATISFATION = URL_BASE + "/help/satisfaction";
    /**
     * Ends with "?" so a query string can be appended directly; passing it through append also
     * adds parameters without an extra separator.
     */
    public static final String URL_CHECK_SHOW_PREFER = URL_BASE + "/prefer/check?";
    public static final String URL_SET_PREFERENCE = URL_BASE + "/prefer/set?";
    public static final String URL_GET_BOOK_CLASSFY_V721 = URL_BASE + "/prefer/classify?";
    public static final String URL_UPLOAD_BOOK_CLASSFY_V6700 = URL_BASE + "/prefer/upload";

    // books
    public static final String URL_BOOK_ONLINE_DETAIL = URL_BASE + "/book/detail?bid=";
    public static final String URL_BOOK_INFO = URL_BASE + "/book/info?";
    public static final String URL_BOOK_DETAIL_CHAPTER = URL_BASE + "/book/chapter?bid=";
    public static final String URL_BOOK_FREE_STATUS = URL_BASE + "/book/freeStatus?";
    public static final String URL_COVER_DOWNLOAD = URL_BASE + "/book/cover?bid=";
    public static final String URL_VOICE_COVER = URL_BASE + "/voice/cover?bid=";
    public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE + "/book/key?bid=";
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE + "/book/epubRes?act=download";
    public static final String URL_READ_BOOK = URL_BASE + "/book/read";
    public static final String URL_BOOK_REPORT = URL_BASE + "/book/report";
    public static final String URL_FIND_ERROR = URL_BASE + "/book/findError";
    public static final String URL_BOOK_REWARD = URL_BASE + "/book/reward?bid=";
    public static final String URL_BOOK_BBS = URL_BASE + "/circle/book?bid=";
    public static final String URL_CIRCLE_RECENT_COUNT = URL_BASE + "/circle/recentCount?act=count";
    public static final String URL_MORE_BOOK = URL_BASE + "/book/more?bid=";
    public static final String URL_MORE_BOOK_NEW = URL_BASE + "/book/moreNew?act=more";
    /**
     * Starts empty and is not final, so it names no endpoint until other code assigns one.
     */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";
    public static final String URL_PACKORDER = URL_BASE + "/order/pack?act=buy";
    public static final String URL_CARTOON_ORDER_CREATEBATCH = URL_BASE + "/order/cartoonBatch?act=create";
    public static final String URL_VOICE_BATCH_FEE = URL_BASE + "/order/voiceBatchFee";
    public static final String URL_VOICE_CHAPTER_LIST = URL_BASE + "/voice/chapterList?act=list";
    public static final String URL_CHAPTER_DOWNLOAD = URL_BASE + "/chapter/download";
    public static final String URL_CHAPTER_ORDER = URL_BASE + "/chapter/order";
    public static final String URL_CHAPTER_TOKEN = URL_BASE + "/chapter/token";
    public static final String URL_CHAPTER_GIFT = URL_BASE + "/chapter/gift";
    public static final String URL_CHAPTER_UPDATE = URL_BASE + "/chapter/update";
    public static final String URL_CHANGE_UPDATE_NOTIFY = URL_BASE + "/chapter/updateNotify?act=set";
    public static final String URL_GET_UPDATE_NOTIFY = URL_BASE + "/chapter/updateNotify?act=get";
    public static final String URL_INSERT_PAGE = URL_BASE + "/read/insertPage?";
    public static final String URL_READ_RECOMMEND = URL_BASE + "/read/recommend?";
    public static final String URL_READ_RECOMMEND_REDPACKET = URL_BASE + "/read/recommendRedPacket?";
    public static final String URL_READ_REPORT = URL_BASE + "/read/report";
    public static final String URL_REC_BOOK = URL_BASE + "/read/recBook";
    public static final String URL_POP_BOOK = URL_BASE + "/read/popBook";
    public static final String URL_KNOWLEDGE = URL_BASE + "/knowledge/page?";
    public static final String READ_TASK_URL = URL_BASE + "/task/read?";
    public static final String URL_EXIT_READ_ACCUMULATE = URL_BASE + "/task/exitReadAccumulate";
    public static final String URL_TASK_UPLOAD = URL_BASE + "/task/upload";
    public static final String URL_FREE_MODE_SET = URL_BASE + "/free/setMode";
    public static final String USER_RETAIN = URL_BASE + "/retain/task?";
    public static final String USER_RETAIN_REPORT = URL_BASE + "/retain/report?";

    // ideas
    public static final String URL_IDEA_NOTE_LIST = URL_BASE + "/idea/list?bid=%d&cid=%d&ids=%s";
    public static final String URL_IDEA_OTHER_DETAIL = URL_BASE + "/idea/other?id=%s&cycleId=%s&bid=%s&unique=%s";
    public static final String URL_IDEA_OWNER_DETAIL = URL_BASE + "/idea/owner?bid=%s&unique=%s";

    // bookshelf
    public static final String URL_BOOKSHELF_UPLOAD = URL_BASE + "/shelf/upload";
    public static final String URL_BOOKSHELF_DOWNLOAD = URL_BASE + "/shelf/download";
    public static final String URL_BOOKSHELF_RANK = URL_BASE + "/shelf/rank";
    public static final String URL_BOOKSHELF_REC_VIDEO = URL_BASE + "/shelf/recVideo?";
    public static final String URL_BOOKSHELF_DIGEST_READTIME = URL_BASE + "/shelf/readTime?act=digest";
    public static final String URL_FREE_SHELF_REC_BOOK = URL_BASE + "/shelf/freeRecBook";
    public static final String URL_SHELF_SIGN = URL_BASE + "/shelf/sign";
    public static final String URL_SHELF_ALBUM = URL_BASE + "/shelf/album";

    // book lists
    public static final String URL_BOOKLIST_CHANNEL = URL_BASE + "/booklist/channel";
    public static final String URL_BOOKLIST_CHANNEL_MORE = URL_BASE + "/booklist/channelMore";
    public static final String URL_BOOKLIST_SEARCH_TAG = URL_BASE + "/booklist/searchTag";
    public static final String URL_BOOKLIST_MY_LIST = URL_BASE + "/booklist/my";
    public static final String URL_BOOKLIST_COLLECT_LIST = URL_BASE + "/booklist/collect";
    public static final String URL_BOOKLIST_DELETE_MY = URL_BASE + "/booklist/deleteMy";
    public static final String URL_BOOKLIST_DELETE_COLLECT = URL_BASE + "/booklist/deleteCollect";
    public static final String URL_BOOKLIST_SHARE = URL_BASE + "/booklist/share?id=";

    // share, stats and startup
    public static final String URL_SHARE_BASE = URL_BASE + "/share";
    public static final String URL_SHARE_NOTE_CHECK = URL_BASE + "/share/noteCheck";
    public static final String BARCODE_URL = URL_BASE + "/barcode/search?act=isbn";
    public static final String URL_REPORT = URL_BASE + "/report";
    public static final String URL_SYS_INIT = URL_BASE + "/stat/sysInit";
    public static final String URL_LAUNCH_REPORT = URL_BASE + "/stat/launch";
    public static final String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = URL_BASE + "/usercenter/behavior";

    /**
     * Runs during static initialization; the property lookup has a default, so the value here is
     * never null.
     */
    private static String trimEnd(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Fixed device and build parameters added after the account parameters; only the package name
     * is percent-encoded, since the channel and version are fixed digit strings.
     */
    private static String getPublicParams() {
        return "pc=10"
                + "&p2=" + Device.CHANNEL_ID
                + "&p3=" + Device.APP_UPDATE_VERSION
                + "&p4=501612&p24=0"
                + "&p33=" + Uri.encode(APP.getPackageName());
    }

    /**
     * Picks the separator from the current URL: without "?" it gives url + "?" + params; ending in
     * "?" or "&" it gives url + params; with any other query it gives url + "&" + params. Null or
     * empty URLs come back unchanged. Example: .../book/info? plus a=1 gives .../book/info?a=1,
     * while .../account/index?act=home gives ...?act=home&a=1.
     */
    private static String append(String url, String params) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + params;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + params : url + "&" + params;
    }

    /**
     * Delegates unchanged to appendURLParamNoSign.
     */
    public static String appendURLParam(String url) {
        return appendURLParamNoSign(url);
    }

    public static String appendURLParamNoSign(String url) {
        // Account parameters come first and are joined to the public ones with "&".
        return append(url, Account.getInstance().getUrlParams() + "&" + getPublicParams());
    }

    /**
     * Rebuilds the query from scratch. Every other parameter keeps all its values, in the order
     * names first appear, and every occurrence of key collapses into one key=value at the first
     * occurrence's position; an absent key is added at the end. Example: a=1&k=2&b=3&k=4 with key
     * k and value 9 gives a=1&k=9&b=3. Values pass through Uri decoding and re-encoding.
     */
    public static String replaceUrlParam(String url, String key, String value) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean replaced = false;
        for (String name : uri.getQueryParameterNames()) {
            if (name.equals(key)) {
                if (!replaced) {
                    builder.appendQueryParameter(key, value);
                    replaced = true;
                }
            } else {
                for (String old : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, old);
                }
            }
        }
        if (!replaced) {
            builder.appendQueryParameter(key, value);
        }
        return builder.build().toString();
    }

    /**
     * Compares only the host names, ignoring case, scheme, port and path; a URL without a host,
     * such as a relative path, gives false.
     */
    public static boolean isIreaderHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(URL_BASE).getHost());
    }
}
