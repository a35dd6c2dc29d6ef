/*
 * Keeps a process-wide record of which feature types have been authorized. requestAuthorize only
 * forwards the type and callback to VipManager; a type counts as authorized once onAuthSuccess
 * adds it, and the set lives only in memory. Both methods that touch the set synchronize on the
 * single instance.
 */
package feature;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

import java.util.HashSet;
import java.util.Set;

import vip.VipManager;

public class FeatureAuthManager {

    private static final FeatureAuthManager INSTANCE = new FeatureAuthManager();

    private final Set<String> mAuthorized = new HashSet<>();

    public static FeatureAuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isAuthorized(String type) {
        return mAuthorized.contains(type);
    }

    public void requestAuthorize(String type, Callback callback) {
        VipManager.getInstance().requestPermission(type, callback);
    }

    public synchronized void onAuthSuccess(String type, String tip) {
        mAuthorized.add(type);
    }
}
