/*
 * Builds the media section of a request. App records the package and version, storing them in
 * GlobalParams first. Browser records the system agent and a user agent from UserAgentUtil. Site
 * starts empty. cloneBean shares these nested objects rather than copying them.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.core.ICliFactory;
import com.telrono.advlib.__remote__.core.common.GlobalParams;
import com.telrono.advlib.__remote__.core.support.utils.AbTestUtil;
import com.telrono.advlib.__remote__.core.support.utils.AppInfoUtil;
import com.telrono.advlib.__remote__.core.support.utils.UserAgentUtil;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.List;

public class Media extends JSONBeanFrm {

    public int type = 1;

    /**
     * Field initializers run again in the private constructor, so a clone re-reads support_feature
     * and abtest_hit_id instead of copying them from the original.
     */
    public int[] support_feature = ICliFactory.NSDK_SUPPORT_FEATURE;

    public List<Integer> abtest_hit_id = AbTestUtil.getHitIds();

    public App app;

    public Browser browser;

    public Site site;

    public static class App extends JSONBeanFrm {
        public String package_name = "";

        public String app_version = "";

        public int app_version_code = 0;

        public String sdk_version = "3.429";

        public String addon = "";

        public static class AppExtra extends JSONBeanFrm {

            // serialized by field name
            public String a = "";
        }

        ;

        /**
         * GlobalParams is filled first and the fields copy from it, so both always hold the same
         * values after construction.
         */
        public App(@NonNull Context context) {
            GlobalParams.packageName = context.getPackageName();
            GlobalParams.appVersion = AppInfoUtil.getVersionName(context);
            GlobalParams.appVersionCode = AppInfoUtil.getVersionCode(context);
            package_name = GlobalParams.packageName;
            app_version = GlobalParams.appVersion;
            app_version_code = GlobalParams.appVersionCode;
        }
    }

    public static class Site extends JSONBeanFrm {

        public String urls;

        public String keywords;

        public String title;

        public String domain;

        public String config;

        public int content_id;

    }

    public static class Browser extends JSONBeanFrm {

        /**
         * System.getProperty returns null when http.agent is unset, leaving this field null.
         */
        public String user_agent = System.getProperty("http.agent");

        public String chrome_user_agent = "";

        public Browser(@NonNull Context context) {
            final String ua = UserAgentUtil.getUserAgent(context);
            // An empty result keeps chrome_user_agent at "" and leaves
            // GlobalParams.chromeUserAgent unchanged.
            if (!TextUtils.isEmpty(ua)) {
                this.chrome_user_agent = ua;
                GlobalParams.chromeUserAgent = ua;
            }
        }
    }

    public Media(@NonNull Context context) {
        this.app = new App(context);
        this.browser = new Browser(context);
        this.site = new Site();
    }

    private Media() {

    }

    /**
     * Shallow: app, browser and site are the same objects as in the original, so mutating
     * clone.site also changes this instance's site.
     */
    @Override
    public Media cloneBean() {
        Media m = new Media();
        m.type = this.type;
        m.app = this.app;
        m.browser = this.browser;
        m.site = this.site;
        return m;
    }
}
