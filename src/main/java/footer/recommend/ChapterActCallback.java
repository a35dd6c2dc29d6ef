/*
 * Handles the HTTP response for chapter reward info. When the JSON string has code "0", its body
 * is turned into a ChapterActInfo with fastjson and handed to a TaskDialogRunnable posted on the
 * app's current handler. Any other code shows the server's msg as a toast. The callback keeps the
 * owner, activity and pageId that the runnable reads later.
 */
package footer.recommend;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;

import http.HttpEvent;
import http.HttpEventListener2;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterActCallback implements HttpEventListener2 {

    public final Activity activity;
    public final String pageId;
    public final ChapterFooterRec owner;

    public ChapterActCallback(ChapterFooterRec owner, Activity activity, String pageId) {
        this.owner = owner;
        this.activity = activity;
        this.pageId = pageId;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int what, Object data) {
        // Other what values are ignored, and so is data that is not a String.
        if (what == 5) {
            if (data == null) {
                return;
            }
            if (data instanceof String) {
                try {
                    JSONObject jsonObject = new JSONObject((String) data);
                    // getString throws JSONException when code is absent; the catch below only
                    // prints it, so neither a toast nor a dialog follows.
                    if (!"0".equals(jsonObject.getString("code"))) {
                        String msg = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            APP.showToast(msg);
                        }
                        return;
                    }
                    JSONObject body = jsonObject.optJSONObject("body");
                    if (body == null) {
                        return;
                    }
                    // The org.json body is serialized back to text so that fastjson can bind it to
                    // ChapterActInfo by its JSONField names.
                    String bodyString = body.toString();
                    RewardConfig.ChapterActInfo reward = JSON.parseObject(bodyString, RewardConfig.ChapterActInfo.class);
                    // Posting runs the dialog step on the handler's thread rather than inside this
                    // callback.
                    APP.getCurrHandler().post(new TaskDialogRunnable(this, reward));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
