package qrtask;

import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * 扫码得到的任务（如 QRDownload）交给应用的命令执行
 */
public class QrTaskManager {
    private static final QrTaskManager INSTANCE = new QrTaskManager();

    public static QrTaskManager getInstance() {
        return INSTANCE;
    }

    public void addQrTask(JSONObject task) {
        PluginRely.invokeJavascriptActionDoCommend(task.toString());
    }
}
