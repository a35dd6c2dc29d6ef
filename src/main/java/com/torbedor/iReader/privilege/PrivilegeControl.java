package com.torbedor.iReader.privilege;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * 用户的特权（免广告等）：向服务器取，连同到期时间存在 SPHelper 里（按用户名分开）。
 * 没取到过或已过期就算没有特权。
 */
public class PrivilegeControl {

    private static final PrivilegeControl sInstance = new PrivilegeControl();

    public static PrivilegeControl getInstance() {
        return sInstance;
    }

    private String key(String name) {
        return "privilege_" + name + "_" + Account.getInstance().getUserName();
    }

    private boolean isValid(String name, boolean ignoreExpire) {
        long expire = SPHelper.getInstance().getLong(key(name), 0);
        return expire > 0 && (ignoreExpire || expire > System.currentTimeMillis());
    }

    /**
     * 有任何一种没过期的特权
     *
     * @param ignoreExpire 为 true 时过期的也算
     */
    public boolean hasPrivilege(boolean ignoreExpire) {
        return isValid("ad_free", ignoreExpire) || isValid("vip", ignoreExpire);
    }

    public boolean hasAdFreePrivilege(boolean ignoreExpire) {
        return isValid("ad_free", ignoreExpire);
    }

    /**
     * 向服务器重新取特权，body 形如 {"ad_free": 到期毫秒, "vip": 到期毫秒}
     */
    public void refreshPrivilege() {
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/privilege/info"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        return;
                    }
                    SPHelper.getInstance().setLong(key("ad_free"), body.optLong("ad_free", 0));
                    SPHelper.getInstance().setLong(key("vip"), body.optLong("vip", 0));
                } catch (Exception e) {
                    // 取不到时保留原来的特权
                }
            }
        }, null);
    }
}
