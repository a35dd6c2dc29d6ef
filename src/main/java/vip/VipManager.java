package vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;

/**
 * 会员权益：每项功能（"type_all"、"type_tts"、"type_download"、"type_flip" 等）是否可用，以及要给用户看的会员提示。
 * 权益记在 SharedPreferences "vip_rights" 里（"permission_" + 功能），账号开通会员时写入；没写过的都是没有。
 */
public class VipManager {

    private static final String SP_NAME = "vip_rights";

    private static volatile VipManager sInstance;

    public static VipManager getInstance() {
        if (sInstance == null) {
            synchronized (VipManager.class) {
                if (sInstance == null) {
                    sInstance = new VipManager();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 有没有这项会员权益
     */
    public boolean hasPermission(String type) {
        return prefs().getBoolean("permission_" + type, false);
    }

    /**
     * 这项功能待给用户看的会员提示，没有时为空串
     */
    public String getString(String type) {
        return prefs().getString("message_" + type, "");
    }

    public void putString(String type, String message) {
        prefs().edit().putString("message_" + type, message).apply();
    }

    /**
     * 这项功能的会员提示是否已给用户看过
     */
    public boolean getBoolean(String type) {
        return isShown(type);
    }

    public boolean isShown(String type) {
        return prefs().getBoolean("shown_" + type, false);
    }

    /**
     * 给用户看这项功能的会员提示（只看一次），提示完回调 callback（可为 null），param_result 是现在有没有权益
     */
    public void show(String type, Callback callback) {
        String message = getString(type);
        if (message.length() > 0) {
            APP.showToast(message);
        }
        prefs().edit().putBoolean("shown_" + type, true).apply();
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_result", hasPermission(type));
            callback.onReply(bundle);
        }
    }

    /**
     * 请求这项权益：有就直接回调成功，没有就给用户看会员提示，回调里 param_result 为 false
     */
    public void requestPermission(String type, Callback callback) {
        if (hasPermission(type)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_result", true);
            if (callback != null) {
                callback.onReply(bundle);
            }
            return;
        }
        show(type, callback);
    }
}
