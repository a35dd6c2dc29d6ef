package nocket;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.nocket.service.NocketService;

/**
 * 长连接消息服务的设置（存在 NocketService 的 SharedPreferences 里）
 */
public class NocketConfig {

    private static final NocketConfig sInstance = new NocketConfig();

    public static NocketConfig getInstance() {
        return sInstance;
    }

    /**
     * 连接用的令牌，服务还没拿到时为空
     */
    public String getToken() {
        return APP.getAppContext().getSharedPreferences(NocketService.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("token", "");
    }
}
