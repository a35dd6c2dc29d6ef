/*
 * Account, level and preference page URLs; the last two are built on URL.URL_BASE.
 */
package mine;

import com.torbedor.iReader.app.URL;

public class UrlConstants {
    public static final String ACCOUNT_URL = URL.URL_ONLINE_ACCOUNT;
    public static final String LV_URL = URL.URL_BASE + "/account/level";
    public static final String PREFER_URL = URL.URL_BASE + "/prefer/index";
}
