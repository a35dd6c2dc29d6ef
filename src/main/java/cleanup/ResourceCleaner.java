package cleanup;

import com.torbedor.iReader.cache.VolleyLoader;

public class ResourceCleaner {

    public static void release() {
        VolleyLoader.getInstance().setPauseWork(false);
    }
}
