/*
 * Sends an app_version analytics event that carries the user type, converted to text, and the
 * given version string.
 */
package record;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class VersionStatistics {

    public static void reportVersion(int userType, String version) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("user_type", String.valueOf(userType));
        params.put("version", version);
        BEvent.event("app_version", params);
    }
}
