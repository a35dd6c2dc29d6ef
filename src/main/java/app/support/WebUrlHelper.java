/*
 * Rewrites app-host URLs so their account parameters match the current account's session id, and
 * remembers in sessionMap the session id each URL was last used with. attachAccountInfo decides
 * whether to rebuild a URL from the recorded id, the SessionUrlManager list, APP's switch-user
 * flag and the zysid query parameter. stripAccountParams does the rebuilding with Account's URL
 * parameters, and recordSession stores the result. needsRefresh answers from the same map and the
 * current id.
 */
package app.support;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import session.SessionUrlManager;
import util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 为url附加当前账户的zysid等参数，并记录每个url使用的zysid
 *
 */
public class WebUrlHelper {

    // url对应的 用户zysid，只针对需要 session id的url
    public static Map<String, String> sessionMap = new HashMap<String, String>();

    public final static void clearSessions() {
        if (sessionMap != null) {
            sessionMap.clear();
        }
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String getCurrentZysid() {
        String sessionId = Account.getInstance().getSessionId();
        return nullToEmpty(sessionId);
    }

    /**
     * 需要时为url重新附加当前账户参数
     */
    public final static String attachAccountInfo(String url) {
        try {
            if (StringUtil.isEmpty(url))
                return "";

            // URLs outside the app's hosts are returned untouched and never recorded.
            if (!URL.isIreaderHost(url))
                return url;

            //  如果当前请求的url是需要校验sessionid的url
            if (hasSession(url) || SessionUrlManager.getInstance().isSessionUrl(url)) {
                //  1）取该url上次记录的sessionID
                String url_sessionId = sessionMap.get(url);
                // A URL that was never recorded counts as having session "", so it is rebuilt
                // whenever the account now has a session id.
                if (TextUtils.isEmpty(url_sessionId))
                    url_sessionId = "";

                String current_sessionId = getCurrentZysid();
                //  2) 则获取新的sessionID，判断是否需要更新
                if (!url_sessionId.equals(current_sessionId)) {
                    //  sessionID不一致，清理记录后重新附加参数
                    APP.setSwitchUser(false);
                    removeSession(url);
                    url = stripAccountParams(url);
                }
            } else if (APP.isSwitchUser()) {
                //  3）前端被要求切换账号
                APP.setSwitchUser(false);
                removeSession(url);
                url = stripAccountParams(url);
            } else if (isAccountChanged(url)) {
                //  4）url中的zysid与当前账户不一致
                removeSession(url);
                url = stripAccountParams(url);
            }

            //  记录
            recordSession(url);
        } catch (Exception e) {
            LOG.e(e);
        }

        // An app-host URL that reaches the end is recorded under its final, possibly rebuilt form.
        // On an exception it is returned as far as it was rewritten and is not recorded.
        return url;
    }

    /**
     * 是否含有session
     */
    public static boolean hasSession(String url) {
        return !TextUtils.isEmpty(url) && sessionMap.containsKey(url);
    }

    /**
     * 剥离掉url上面可能存在的用户信息参数，并附加当前账户参数
     */
    public static String stripAccountParams(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            int index = url.indexOf("?");
            int length = url.length();
            // With no '?', indexOf gives -1, substring throws, and the catch returns the URL
            // unchanged. Example: "h/p?usr=1&a=2&zysid=x" becomes "h/p?" plus Account's params
            // plus "&a=2".
            sb.append(url.substring(0, index));
            sb.append("?").append(Account.getInstance().getUrlParams());
            if (index > 0) {
                String[] params = url.substring(index + 1, length).split("&");
                for (String param : params) {
                    // Drops any parameter whose text starts with usr, rgt, zysid, zyeid or p1=,
                    // and keeps all others in their original order.
                    if (!(param.startsWith("usr") || param.startsWith("rgt") || param.startsWith("zysid") || param.startsWith("zyeid") || param.startsWith("p1=")))
                        sb.append("&").append(param);
                }
            }
        } catch (Exception e) {
            sb.setLength(0);
            sb.append(url);
        }
        return sb.toString();
    }

    //  记录url需要session的url，保存上次该url的请求携带的请求参数包含的sid
    public static void recordSession(String url) {
        if (TextUtils.isEmpty(url))
            return;

        String sessionId = getCurrentZysid();

        // Logged-out users are recorded with "", matching how attachAccountInfo treats a URL that
        // was never recorded.
        if (StringUtil.isEmpty(sessionId) || !Account.getInstance().isLoggedIn())
            sessionId = "";

        sessionMap.put(url, sessionId);
    }

    //  url中的zysid是否与当前账户的不同
    public static boolean isAccountChanged(String url) {
        try {
            Uri uri = Uri.parse(url);
            String sessionid = uri.getQueryParameter("zysid");

            String current_sessionId = Account.getInstance().getSessionId();
            // TextUtils.equals treats two nulls as equal, so a URL without zysid matches only when
            // the account has no session id; with session "abc" it counts as changed.
            return !TextUtils.equals(sessionid, current_sessionId);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return false;
    }

    public static boolean needsRefresh(String url) {
        if (StringUtil.isEmpty(url))
            return false;

        String sessionId = sessionMap.get(url);
        String currSessionId = getCurrentZysid();

        if (StringUtil.isEmpty(sessionId))
            sessionId = "";

        // A URL that still carries zysid= after the session is gone needs a refresh.
        if (StringUtil.isEmpty(currSessionId) && url.contains("zysid="))
            return true;

        // Example: current "abc", recorded "abc" and zysid present give false, while an unrecorded
        // URL or one without zysid gives true.
        boolean isEnsure = !TextUtils.isEmpty(currSessionId) && (!currSessionId.equals(sessionId) || !url.contains("zysid"));

        return isEnsure;
    }

    public static final void removeSession(String url) {
        if (TextUtils.isEmpty(url))
            return;

        if (sessionMap != null)
            sessionMap.remove(url);
    }
}
