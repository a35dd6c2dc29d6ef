/*
 * Fetches a book's VIP state for one chapter and reports a VipBean to the constructor's callback.
 * Non-JSON text, a code other than 0 (missing counts as -1), a missing body, or event 0 end in
 * onLoadFail; other events are ignored.
 */
package sa;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fetcher.VipBean;

import org.json.JSONObject;

import http.HttpEventListener;
import http.HttpTask;

public class VipLoader {

    public static final String PATH = "/vip/bookState?bid=";

    public interface VipLoadCallback {

        void onLoaded(VipBean bean);

        void onLoadFail();
    }

    private final VipLoadCallback mCallback;

    public VipLoader(VipLoadCallback callback) {
        mCallback = callback;
    }

    public void load(String bookId, String chapterId) {
        new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                if (event == 5) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        JSONObject body = object.optJSONObject("body");
                        if (object.optInt("code", -1) == 0 && body != null) {
                            VipBean bean = parse(body);
                            // A nested svip object is parsed with the same three fields into
                            // bean.svip; without one, svip is not set, and the nested bean never
                            // gets its own svip.
                            JSONObject svip = body.optJSONObject("svip");
                            if (svip != null) {
                                bean.svip = parse(svip);
                            }
                            // Called inside the try, so an exception it throws is swallowed and
                            // followed by onLoadFail.
                            mCallback.onLoaded(bean);
                            return;
                        }
                    } catch (Exception e) {
                        // an answer that is not the VIP state counts as a failure
                    }
                    mCallback.onLoadFail();
                } else if (event == 0) {
                    mCallback.onLoadFail();
                }
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE + PATH + bookId + "&cid=" + chapterId));
    }

    /**
     * Missing keys read as false and 0.
     */
    private static VipBean parse(JSONObject object) {
        VipBean bean = new VipBean();
        bean.isVipUser = object.optBoolean("isVipUser");
        bean.isVipBook = object.optBoolean("isVipBook");
        bean.vBuy = object.optInt("vBuy");
        return bean;
    }
}
