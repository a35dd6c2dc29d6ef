/*
 * Builds the JSON payload for one real-time event from four parts: a topic, a formatted timestamp,
 * device and account fields, and the caller's string parameters. buildJson puts the four parts
 * together on every call, and toJsonString just serializes its result. Nothing is cached, so each
 * call reads the clock, the device state and the current field values again. JSON errors are
 * logged rather than thrown, and whatever was filled in before the error is still returned.
 */
package usercenter.behavior;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import com.torbedor.iReader.tools.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kafka 实时事件数据结构
 */
public class KafkaEventJson extends BaseEventJson {
    private static final String TAG = "UserCenter";
    /**
     * Public and read each time buildJson runs, so changing topic or params after construction
     * changes the next payload.
     */
    public String topic;
    public Map<String, String> params;

    /**
     * The two-argument form passes the type "kafka" to BaseEventJson.
     */
    public KafkaEventJson(final String topic, final Map<String, String> params) {
        this("kafka", topic, params);
    }

    public KafkaEventJson(final String type, final String topic, final Map<String, String> params) {
        super(type);
        this.topic = topic;
        this.params = params;
    }

    /**
     * Copies params into a JSON object but skips empty keys and null values, e.g. {a=1, ""=2,
     * b=null} gives {"a":"1"}. Null or empty params give {}. If a JSONException occurs, the
     * entries added so far are kept.
     */
    private JSONObject buildParamsJson() {
        JSONObject bizParams = new JSONObject();
        try {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        bizParams.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            LOG.E(TAG, "generateJsonArrForBizParams::" + e);
        }
        return bizParams;
    }

    /**
     * Each value is looked up at call time. If a put throws, the later fields are left out, but
     * the partly filled object is still returned.
     */
    private JSONObject buildPublicParamsJson() {
        JSONObject publicParams = new JSONObject();
        try {
            publicParams.put("user_id", Account.getInstance().getUserName());
            publicParams.put("device_id", DeviceIdHelper.getDeviceId(BEvent.getAppContext()));
            publicParams.put("inner_version", DeviceIdHelper.getInnerVersion(BEvent.getAppContext()));
            publicParams.put("version_code", String.valueOf(74210));
            publicParams.put("channel_id", Device.CHANNEL_ID);
            publicParams.put("app_platform", Device.APP_PLATFORM);
            publicParams.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            publicParams.put("app_package", DeviceInfor.getApkPackageName());
            publicParams.put("imei", DeviceInfor.getOriginIMEI());
            publicParams.put("sim_num", DeviceIdHelper.getSimNumber(BEvent.getAppContext()));
            publicParams.put("sim_type", DeviceIdHelper.getSimType(BEvent.getAppContext()));
            publicParams.put("ip", NetworkUtil.getIpAddress());
            publicParams.put("screen_size", DeviceIdHelper.getScreenSize(BEvent.getAppContext()));
            publicParams.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            publicParams.put("oper_sys_rom", DeviceInfor.getRomId());
            // Concatenating with "" stores the network value in its string form.
            publicParams.put("network", DeviceInfor.getNetAndApnType(BEvent.getAppContext()) + "");
        } catch (JSONException e) {
            LOG.E(TAG, "generateJsonObjForPublicParams fail::" + e);
        }
        return publicParams;
    }

    @Override
    public String toJsonString() {
        return buildJson().toString();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public JSONObject buildJson() {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared across
        // threads; the default time zone and locale apply.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String date = df.format(System.currentTimeMillis());
        JSONObject json = new JSONObject();
        try {
            // The payload always has these four top-level keys. public_params and params are
            // rebuilt here rather than stored.
            json.put("topic", topic);
            json.put("time", date);
            json.put("public_params", buildPublicParamsJson());
            json.put("params", buildParamsJson());
        } catch (JSONException e) {
            LOG.E(TAG, "prepareEventJSON::" + e);
        }
        return json;
    }
}
