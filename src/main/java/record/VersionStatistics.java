package record;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 版本统计：新装或升级后第一次进书架时报一次当前版本
 */
public class VersionStatistics {

    /**
     * @param userType 1 新用户，2 老用户
     */
    public static void reportVersion(int userType, String version) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("user_type", String.valueOf(userType));
        params.put("version", version);
        BEvent.event("app_version", params);
    }
}
