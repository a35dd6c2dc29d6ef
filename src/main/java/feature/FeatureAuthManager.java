package feature;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

import java.util.HashSet;
import java.util.Set;

import vip.VipManager;

/**
 * Authorisation of features that need a right ("type_tts": reading aloud): the VIP service is
 * asked, and a granted feature stays granted for the session.
 */
public class FeatureAuthManager {

    private static final FeatureAuthManager INSTANCE = new FeatureAuthManager();

    private final Set<String> mAuthorized = new HashSet<>();

    public static FeatureAuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isAuthorized(String type) {
        return mAuthorized.contains(type);
    }

    /**
     * Asks the VIP service for the right; callback hears "param_result" true when it is granted.
     */
    public void requestAuthorize(String type, Callback callback) {
        VipManager.getInstance().requestPermission(type, callback);
    }

    public synchronized void onAuthSuccess(String type, String tip) {
        mAuthorized.add(type);
    }
}
