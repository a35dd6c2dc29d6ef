package res;

import android.content.res.AssetManager;
import android.content.res.Resources;

import hook.ReflectUtil;

public class PatchedResources extends Resources {

    private final AssetManager mAssetManager;

    public PatchedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        mAssetManager = base.getAssets();
        // This constructor loads drawable classes named in XML through the system class loader;
        // they are the app's classes and the framework's, which the app's class loader finds.
        ReflectUtil.setField(this, "mClassLoader", PatchedResources.class.getClassLoader());
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }
}
