/*
 * Keeps per-account ad-free and VIP expiry times in SPHelper. refreshPrivilege fetches them from
 * the server and stores them. The checks only read the stored values, so until a refresh succeeds
 * they see the last saved times.
 */
package com.torbedor.iReader.privilege;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class PrivilegeControl {

    private static final PrivilegeControl sInstance = new PrivilegeControl();

    public static PrivilegeControl getInstance() {
        return sInstance;
    }

    /**
     * Keys include the current user name, so user u1 reads privilege_vip_u1 and switching accounts
     * reads a different entry.
     */
    private String key(String name) {
        return "privilege_" + name + "_" + Account.getInstance().getUserName();
    }

    /**
     * A missing or zero value never counts. Otherwise the value is compared with
     * System.currentTimeMillis as an epoch-millisecond expiry, unless ignoreExpire is set, in
     * which case any positive value counts.
     */
    private boolean isValid(String name, boolean ignoreExpire) {
        long expire = SPHelper.getInstance().getLong(key(name), 0);
        return expire > 0 && (ignoreExpire || expire > System.currentTimeMillis());
    }

    public boolean hasPrivilege(boolean ignoreExpire) {
        return isValid("ad_free", ignoreExpire) || isValid("vip", ignoreExpire);
    }

    public boolean hasAdFreePrivilege(boolean ignoreExpire) {
        return isValid("ad_free", ignoreExpire);
    }

    public void refreshPrivilege() {
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/privilege/info"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Only msgType 5 is handled; any other event leaves the stored values untouched.
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    // A nonzero or absent code (default -1), or a missing body, changes nothing.
                    // Otherwise each field missing from the body is written as 0, which removes
                    // that privilege.
                    if (json.optInt("code", -1) != 0 || body == null) {
                        return;
                    }
                    SPHelper.getInstance().setLong(key("ad_free"), body.optLong("ad_free", 0));
                    SPHelper.getInstance().setLong(key("vip"), body.optLong("vip", 0));
                } catch (Exception e) {
                    // An unreadable answer keeps the old privileges
                }
            }
        }, null);
    }
}
