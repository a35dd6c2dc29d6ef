/*
 * Posts a mode value to a server endpoint and reports the outcome through FreeControlCallback.
 * Event 5 carries a response string, which parse reads. Event 0 reports a failure with its data as
 * the message. A reply with code 0 becomes a FreeModeInfo, and any other code or a parse error
 * goes to onFail.
 */
package free;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import http.HttpEventListener;
import http.HttpTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FreeModeRequest {

    public interface FreeControlCallback {
        void onSuccess(FreeModeInfo freeModeInfo);

        void onFail(String errMsg);
    }

    private final int mMode;
    private final FreeControlCallback mCallback;

    public FreeModeRequest(int mode, FreeControlCallback callback) {
        mMode = mode;
        mCallback = callback;
    }

    public void start() {
        HttpTask httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    // Event numbers other than 5 and 0 are ignored.
                    case 5:
                        parse((String) data);
                        break;
                    case 0:
                        if (mCallback != null) {
                            mCallback.onFail(String.valueOf(data));
                        }
                        break;
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("mode", String.valueOf(mMode));
        httpTask.post(URL.appendURLParamNoSign(URL.URL_FREE_MODE_SET), params);
    }

    private void parse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            if (code == 0) {
                JSONObject body = object.getJSONObject("body");
                if (mCallback != null) {
                    // Without a mode field in the body, the mode that was sent is echoed back:
                    // sending 2 and getting {"code":0,"body":{}} gives mode 2.
                    mCallback.onSuccess(new FreeModeInfo(body.optInt("mode", mMode)));
                }
                return;
            }
            if (mCallback != null) {
                // Without a msg field the numeric code becomes the message, so code 3 gives "3".
                mCallback.onFail(object.optString("msg", String.valueOf(code)));
            }
        } catch (Exception e) {
            // A missing body or a response that isn't JSON lands here too, and is reported through
            // onFail with the exception message.
            LOG.e(e);
            if (mCallback != null) {
                mCallback.onFail(e.getMessage());
            }
        }
    }
}
