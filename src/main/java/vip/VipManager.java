/*
 * Tracks per-type privilege state in the vip_rights preferences file: a granted flag, a tip
 * message and a shown flag, each keyed by a prefix plus the type. show() displays the stored tip,
 * or first asks the ad plug-in through requestPermission when neither a tip nor a grant is stored.
 * When the plug-in declines or is absent, its reason is saved as the tip, and showTip toasts it,
 * marks the type shown and replies with the stored grant flag.
 */
package vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class VipManager {

    private static final String SP_NAME = "vip_rights";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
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

    /**
     * Reopened on each call; the platform returns the same preferences object for a name, so all
     * methods share one store.
     */
    private SharedPreferences prefs() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPermission(String type) {
        return prefs().getBoolean("permission_" + type, false);
    }

    public String getString(String type) {
        return prefs().getString("message_" + type, "");
    }

    public void putString(String type, String message) {
        // apply() writes to disk in the background, while the new value is visible in memory at
        // once.
        prefs().edit().putString("message_" + type, message).apply();
    }

    /**
     * Returns the shown flag, exactly as isShown does.
     */
    public boolean getBoolean(String type) {
        return isShown(type);
    }

    public boolean isShown(String type) {
        return prefs().getBoolean("shown_" + type, false);
    }

    public void show(String type, Callback callback) {
        // no tip is kept for a privilege until the ad plug-in has been asked for it
        if (getString(type).length() == 0 && !hasPermission(type)) {
            requestPermission(type, callback);
            return;
        }
        showTip(type, callback);
    }

    private void showTip(String type, Callback callback) {
        String message = getString(type);
        // An empty message skips the toast but the type is still marked shown and the callback
        // still gets a reply.
        if (message.length() > 0) {
            APP.showToast(message);
        }
        prefs().edit().putBoolean("shown_" + type, true).apply();
        if (callback != null) {
            Bundle bundle = new Bundle();
            // Reports the stored grant flag, which can be false even after a tip was shown.
            bundle.putBoolean("param_result", hasPermission(type));
            callback.onReply(bundle);
        }
    }

    public void requestPermission(final String type, final Callback callback) {
        // Granted types answer at once with param_result true, without asking the plug-in.
        if (hasPermission(type)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_result", true);
            if (callback != null) {
                callback.onReply(bundle);
            }
            return;
        }
        // The ad plug-in decides whether the privilege may be tried, and says why when it may not.
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            // Without a plug-in, the stored tip, possibly empty, is shown and the stored grant
            // flag is returned.
            showTip(type, callback);
            return;
        }
        Bundle command = new Bundle();
        command.putString(ADConst.COMMAND, ADConst.COMMAND_TRY_USE_PRIVILEGE);
        command.putString(ADConst.PARAM_TYPE, type);
        proxy.transact(command, new Callback() {
            @Override
            public void onReply(Bundle reply, Object... args) {
                // A positive reply is passed through unchanged, and no tip is stored or shown.
                if (reply != null && reply.getBoolean(ADConst.PARAM_RESULT, false)) {
                    if (callback != null) {
                        callback.onReply(reply, args);
                    }
                    return;
                }
                // A null reply or empty tip stores an empty message, so a later show() asks the
                // plug-in again.
                putString(type, reply == null ? "" : reply.getString(ADConst.PARAM_RESULT_TIP, ""));
                showTip(type, callback);
            }
        });
    }
}
