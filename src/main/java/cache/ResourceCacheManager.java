package cache;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class ResourceCacheManager {

    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        FILE.deleteDirectorySafe(new File(PATH.getCacheDir(), "reader_res"));
    }
}
