/*
 * Reads a resource's subscribe count from SPHelper. Resource 42 uses the key
 * "magazine_subscribe_42", and the count defaults to 0.
 */
package y5;

import com.torbedor.iReader.DB.SPHelper;

public class MagazineStore {

    private static final String KEY = "magazine_subscribe_";
    private static final MagazineStore INSTANCE = new MagazineStore();

    public static MagazineStore getInstance() {
        return INSTANCE;
    }

    public int getSubscribeCount(int resourceId) {
        return SPHelper.getInstance().getInt(KEY + resourceId, 0);
    }
}
