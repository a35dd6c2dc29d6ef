package d8;

/**
 * The class loader of one plug-in; classes loaded through it belong to that plug-in.
 */
public class PluginClassLoader extends ClassLoader {
    private final String mPluginId;

    public PluginClassLoader(String pluginId, ClassLoader parent) {
        super(parent);
        mPluginId = pluginId;
    }

    public String getPluginId() {
        return mPluginId;
    }
}
