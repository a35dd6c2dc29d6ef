/*
 * Sends one real-time behavior event to the user-center upload endpoint and reports how it went. A
 * task is built either from a KafkaEventJson, which run wraps in a one-element JSON array and
 * posts as form fields, or from a body string already made, which run form-encodes and gzips. run
 * checks the network, fills and signs the field map, posts it, then reads the response's code
 * field. When a send fails, the configured listener may take the event. If it doesn't, a task
 * built from an event passes that event to BEvent.postUcEvent. The listener hears of success only
 * from raw-body tasks.
 */
package usercenter.behavior;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import util.GzipUtil;
import s3.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时事件上报任务，统一数据获取、回调、调用上报接口
 */

public class RealtimeUploadTask implements Runnable {
    private static final String TAG = "UserCenter";
    /**
     * These are modes, not states. statusRetry marks a task built from an event, which is handed
     * back on failure; statusSent marks a raw-body task, the only kind that reports success.
     */
    public static final int statusRetry = 1;
    public static final int statusSent = 2;

    public int sendMode = statusRetry;//发送模式，重传、直接发送
    public String rawBody;

    public EventConfig config;
    public KafkaEventJson event;

    /**
     * The server code is treated like 0: the data counts as delivered, so onSendSucceeded runs.
     */
    public static final int codeAlreadyReceived = 34102;

    public RealtimeUploadTask(KafkaEventJson event, EventConfig config) {
        this.config = config;
        this.event = event;
        sendMode = statusRetry;
    }

    public RealtimeUploadTask(String rawBody, EventConfig config) {
        this.config = config;
        this.rawBody = rawBody;
        this.sendMode = statusSent;
    }

    /**
     * Wraps one object as a single-element array; null gives "[]".
     */
    private String toJsonArray(JSONObject jsonObject) {//取出来的事件，需要套个数组
        JSONArray jsonArray = new JSONArray();
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Builds form-urlencoded bytes, with each key and value URL-encoded in charset and pairs
     * joined by &. For example, {user_name="a b", compress_type="gzip"} gives
     * user_name=a+b&compress_type=gzip, in the map's iteration order.
     */
    private byte[] encodeForm(Map<String, String> formData, String charset) throws UnsupportedEncodingException {
        StringBuilder encodedBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            if (encodedBuilder.length() > 0) {
                encodedBuilder.append("&");
            }
            encodedBuilder.append(URLEncoder.encode(entry.getKey(), charset));
            encodedBuilder.append('=');
            encodedBuilder.append(URLEncoder.encode(entry.getValue(), charset));
        }
        return encodedBuilder.toString().getBytes(charset);
    }

    /**
     * The listener is asked first. The event is handed back only if there is no listener or its
     * onFail returns false, and only in statusRetry mode, because event is null for raw-body
     * tasks.
     */
    public void onSendFailed() {
        if (config == null
                || config.getUploadListener() == null
                || !config.getUploadListener().onFail()) {
            if (sendMode == statusRetry) {//回调没处理，则该条埋点入库
                BEvent.postUcEvent(event);
            }
        }
    }

    /**
     * The boolean result of onSuccess is ignored, and event-built tasks never notify the listener.
     */
    public void onSendSucceeded() {
        if (config != null
                && config.getUploadListener() != null) {
            if (sendMode == statusSent) {
                config.getUploadListener().onSuccess();
            }
        }
    }

    @Override
    public void run() {
        try {
            int networkType = Device.getNetType();
            // -1 means no network; the failure path then runs and no request is made.
            if (networkType != -1) {
                UploadHttpClient uploadHttpClient = new UploadHttpClient(1);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("user_name", Account.getInstance().getUserName());
                map.put("compress_type", "gzip");//统一gzip压缩
                // An event task builds fresh JSON here, so its time field is the send time, not
                // the creation time.
                map.put("data", sendMode == statusSent ? rawBody : toJsonArray(event.buildJson()));//接口要求必须套数组
                RequestSigner.sign(map);
                byte[] postBody = null;
                // Event tasks go as form params. Raw-body tasks are encoded, gzipped and sent as
                // bytes with the gzip flag set.
                if (sendMode != statusSent) {
                    uploadHttpClient.setFormParams(map);
                } else {
                    uploadHttpClient.setGzip(true);
                    postBody = encodeForm(map, "UTF-8");
                    postBody = GzipUtil.compress(postBody);
                    uploadHttpClient.setBody(postBody);
                }
                HttpResponse httpResponse = uploadHttpClient.post(URL.URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);
                // Only a 200 response is parsed; a null or non-200 response counts as a send
                // failure.
                if (httpResponse != null && httpResponse.responseCode == HttpURLConnection.HTTP_OK) {
                    String result = httpResponse.body;
                    JSONObject resultObj = new JSONObject(result);
                    int code = resultObj.optInt("code", -1);
                    if (code == 0) {
                        LOG.D(TAG, "post realTime event success ");
                        onSendSucceeded();
                    } else {
                        LOG.E(TAG, "post realTime event fail because of return code is not zero");
                        if (code == codeAlreadyReceived) {
                            onSendSucceeded();
                        }
                    }
                } else {
                    onSendFailed();
                    LOG.E(TAG, "post realTime event fail because of http response code  is not 200");
                }
            } else {
                onSendFailed();
                LOG.E(TAG, "post realTime event fail because of no network");
            }
        } catch (Exception e) {
            // Exceptions, including a body that isn't JSON, are only logged, so no callback runs
            // and an event-built task isn't handed back.
            LOG.E(TAG, "Exception " + e);
        }
    }
}
