/*
 * Stores a version string through SPHelper under KEY_PREFIX plus the type; for example type 3 uses
 * version_of_type_3.
 */
package version;

import com.torbedor.iReader.DB.SPHelper;

public class VersionHelper {
    public static final String KEY_PREFIX = "version_of_type_";

    public static void save(int type, String version) {
        SPHelper.getInstance().setString(KEY_PREFIX + type, version);
    }
}
