/*
 * Connects an activity to the push library and records which push registration id belongs to which
 * device. attach reports the app start through PushAgent, and bindDevice stores a
 * "deviceId:registrationId" pair in SPHelperTemp.
 */
package push;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.umeng.message.PushAgent;

public class PushRegistry {

    public static final String KEY_BIND_DEVICE = "push_bind_device";

    private static final PushRegistry sInstance = new PushRegistry();

    public static PushRegistry getInstance() {
        return sInstance;
    }

    public void attach(Activity activity) {
        PushAgent.getInstance(activity).onAppStart();
    }

    public void bindDevice(Activity activity, String deviceId) {
        String registrationId = PushAgent.getInstance(activity).getRegistrationId();
        // Nothing is stored until the push registration id exists and a device id is given.
        if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(deviceId)) {
            return;
        }
        String binding = deviceId + ":" + registrationId;
        // Written only when the pair has changed, e.g. "d1:r2" replacing "d1:r1" after a new
        // registration id.
        if (!binding.equals(SPHelperTemp.getInstance().getString(KEY_BIND_DEVICE, ""))) {
            SPHelperTemp.getInstance().setString(KEY_BIND_DEVICE, binding);
        }
    }
}
