/*
 * Decides whether a URL is one of four fixed session pages. It compares only the part before the
 * first question mark, so query strings never affect a match.
 */
package session;

import com.torbedor.iReader.app.URL;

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

    public boolean isSessionUrl(String url) {
        if (url == null) {
            return false;
        }
        // Example: "a/b?x=1" and "a/b?y=2" both reduce to "a/b". A URL with no '?' is kept whole.
        String page = url.split("\\?", 2)[0];
        for (String sessionPage : mSessionPages) {
            // The stored pages are cut the same way, so a query inside a constant still matches
            // its bare page.
            if (page.equals(sessionPage.split("\\?", 2)[0])) {
                return true;
            }
        }
        return false;
    }
}
