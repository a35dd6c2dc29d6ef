package res;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * The application's own Resources, built on the asset manager that it was created with, so that
 * the app can tell its resources from ones that something else put in their place.
 */
public class PatchedResources extends Resources {

    private final AssetManager mAssetManager;

    public PatchedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        mAssetManager = base.getAssets();
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }
}
