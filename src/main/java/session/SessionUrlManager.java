package session;

import com.torbedor.iReader.app.URL;

/**
 * 需要带当前账号 session 的页面：账号、金币与签到、解绑页
 */
public class SessionUrlManager {

    private static final SessionUrlManager INSTANCE = new SessionUrlManager();

    private final String[] mSessionPages = {
            URL.URL_ONLINE_ACCOUNT,
            URL.URL_ACCOUNT_GOLD_AND_CASH,
            URL.URL_USER_SIGN,
            URL.URL_UNBIND_PAGE,
    };

    public static SessionUrlManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when the url, query left aside, is one of the session pages.
     */
    public boolean isSessionUrl(String url) {
        if (url == null) {
            return false;
        }
        String page = url.split("\\?", 2)[0];
        for (String sessionPage : mSessionPages) {
            if (page.equals(sessionPage.split("\\?", 2)[0])) {
                return true;
            }
        }
        return false;
    }
}
