package coin;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class CoinDataLoader {

    public static final String URL_COIN_ACTIVITY = URL.URL_BASE + "/coin/activity";

    public interface LoadCallback {
        void onLoadSuccess(int status);

        void onLoadFail();
    }

    private final LoadCallback mCallback;

    public CoinDataLoader(LoadCallback callback) {
        mCallback = callback;
    }

    public void load() {
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL_COIN_ACTIVITY), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object data, Object... objects) {
                if (what == 0) {
                    mCallback.onLoadFail();
                } else if (what == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) != 0 || body == null) {
                            mCallback.onLoadFail();
                            return;
                        }
                        mCallback.onLoadSuccess(body.optInt("status"));
                    } catch (Exception e) {
                        mCallback.onLoadFail();
                    }
                }
            }
        }, null);
    }
}
