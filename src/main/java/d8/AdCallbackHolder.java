package d8;

import plugins.PluginBase;

/**
 * The older dictionary plug-in (plugin_dict): the reader uses it when the newer one is not there.
 */
public class AdCallbackHolder extends PluginBase {

    public AdCallbackHolder(String pluginId) {
        super(pluginId);
    }
}
