/*
 * Tags a ClassLoader with a plugin id. It overrides no loading methods, so lookups follow the
 * parent-first delegation of ClassLoader with the given parent.
 */
package d8;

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
