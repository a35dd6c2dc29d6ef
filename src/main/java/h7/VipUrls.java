/*
 * Builds two page addresses on the server base URL. URL_VIP and URL_SVIP hold the same values as
 * VIP_URL and SVIP_URL.
 */
package h7;

import com.torbedor.iReader.app.URL;

public class VipUrls {

    public static final String VIP_URL = URL.URL_BASE + "/vip/index";
    public static final String SVIP_URL = URL.URL_BASE + "/svip/index";
    public static final String URL_VIP = VIP_URL;
    public static final String URL_SVIP = SVIP_URL;
}
