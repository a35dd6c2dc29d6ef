package book;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * 书架的运营配置（推荐区按钮文字等）：refresh 向服务器取，存在 SPHelper 的 "bookshelf_config" 下
 */
public class BookManager {

    /**
     * 书架推荐区的配置
     */
    public static class ShelfConfig {
        public String buttonText = "";
    }

    private static final String KEY_CONFIG = "bookshelf_config";
    private static final BookManager sInstance = new BookManager();

    public static BookManager getInstance() {
        return sInstance;
    }

    public ShelfConfig getShelfConfig() {
        ShelfConfig config = new ShelfConfig();
        try {
            JSONObject json = new JSONObject(SPHelper.getInstance().getString(KEY_CONFIG, "{}"));
            config.buttonText = json.optString("buttonText", "");
        } catch (Exception e) {
            // 没有配置时用默认的
        }
        return config;
    }

    /**
     * @param force 为 false 时已有配置就不再取
     */
    public void refresh(boolean force) {
        if (!force && SPHelper.getInstance().getString(KEY_CONFIG, null) != null) {
            return;
        }
        if (PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/shelf/config"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        SPHelper.getInstance().setString(KEY_CONFIG, body.toString());
                    }
                } catch (Exception e) {
                    // 保留原来的配置
                }
            }
        }, null);
    }
}
