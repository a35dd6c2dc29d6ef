package push;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.umeng.message.PushAgent;

/**
 * 推送服务的登记：页面启动告诉推送 SDK，再把设备号和推送登记号配上
 */
public class PushRegistry {

    public static final String KEY_BIND_DEVICE = "push_bind_device";

    private static final PushRegistry sInstance = new PushRegistry();

    public static PushRegistry getInstance() {
        return sInstance;
    }

    public void attach(Activity activity) {
        PushAgent.getInstance(activity).onAppStart();
    }

    /**
     * 推送登记好了才配，配过的不再配
     */
    public void bindDevice(Activity activity, String deviceId) {
        String registrationId = PushAgent.getInstance(activity).getRegistrationId();
        if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(deviceId)) {
            return;
        }
        String binding = deviceId + ":" + registrationId;
        if (!binding.equals(SPHelperTemp.getInstance().getString(KEY_BIND_DEVICE, ""))) {
            SPHelperTemp.getInstance().setString(KEY_BIND_DEVICE, binding);
        }
    }
}
