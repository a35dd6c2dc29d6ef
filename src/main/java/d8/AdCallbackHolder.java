/*
 * Adds nothing to PluginBase and only passes the plugin id to the base constructor.
 */
package d8;

import plugins.PluginBase;

public class AdCallbackHolder extends PluginBase {

    public AdCallbackHolder(String pluginId) {
        super(pluginId);
    }
}
