package cleanup;

import com.torbedor.iReader.cache.VolleyLoader;

/**
 * Lets go of what the welcome screen held once it is gone: image loading, paused while the splash
 * showed, goes on.
 */
public class ResourceCleaner {

    public static void release() {
        VolleyLoader.getInstance().setPauseWork(false);
    }
}
