// Stand-in for the Klevin ad SDK's download/install manager: keeps the app's download ids.
package com.tencent.klevin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class KleinManager {

    private static final KleinManager INSTANCE = new KleinManager();

    private final Map<String, Long> downloads = new HashMap<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static KleinManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public synchronized void putDownloadMap(String fileName, long downloadId) {
        downloads.put(fileName, downloadId);
    }

    public synchronized long getDownloadId(String fileName) {
        Long id = downloads.get(fileName);
        return id == null ? -1 : id;
    }

    public void installAPK(String filePath) {
        Activity activity = currentActivity.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
