/*
 * One shared instance forwards each task JSON object, serialized to text, to the plugin layer's
 * JavaScript command call.
 */
package qrtask;

import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class QrTaskManager {
    private static final QrTaskManager INSTANCE = new QrTaskManager();

    public static QrTaskManager getInstance() {
        return INSTANCE;
    }

    public void addQrTask(JSONObject task) {
        PluginRely.invokeJavascriptActionDoCommend(task.toString());
    }
}
