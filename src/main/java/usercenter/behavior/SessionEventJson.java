/*
 * Builds the session record of type sessions: the current time in epoch milliseconds, the
 * inherited sequence number, and app, device, user and channel fields read at each call.
 */
package usercenter.behavior;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEventJson extends BaseEventJson {

    public SessionEventJson() {
        super("sessions");
        // Sets up DeviceIdHelper with the app context at construction, before buildJson reads the
        // inner version from it.
        DeviceIdHelper.init(BEvent.getAppContext());
    }

    @Override
    public String toJsonString() {
        return buildJson().toString();
    }

    @Override
    public JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "sessions");
            // If no session_id is stored, this gives an empty string rather than a missing key.
            json.put("session_id", SPHelperTemp.getInstance().getString("session_id", ""));
            json.put("ts", System.currentTimeMillis());
            // sequenceNumber is inherited from BaseEventJson.
            json.put("sn", sequenceNumber);
            json.put("package_name", DeviceIdHelper.getInnerVersion(BEvent.getAppContext()));
            json.put("app_version", Device.APP_UPDATE_VERSION);
            json.put("device_id", Account.getInstance().getDeviceId());
            json.put("user_id", Account.getInstance().getUserName());
            json.put("rgt", "7");
            json.put("channel_id", Device.CHANNEL_ID);
            json.put("channel_id2", "");
            json.put("channel_inner", "");
        } catch (JSONException e) {
            // The fields put before the exception are still returned.
            LOG.e("prepareEventJSON::", e);
        }
        return json;
    }
}
