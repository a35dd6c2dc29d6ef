/*
 * Immutable pair of plugin id and version; toString renders them as two labelled lines separated
 * by a newline.
 */
package com.torbedor.iReader.hotfix;

public class Plug_Manifest {

    public final String mPluginId;
    public final double mVersion;

    public Plug_Manifest(String pluginId, double version) {
        mPluginId = pluginId;
        mVersion = version;
    }

    @Override
    public String toString() {
        return "插件：" + mPluginId + "\n版本：" + mVersion;
    }
}
