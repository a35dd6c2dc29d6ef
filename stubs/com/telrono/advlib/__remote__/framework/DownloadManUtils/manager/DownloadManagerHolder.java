// Stand-in for the telrono ad SDK's download manager: the downloads it knows, by package name.
// The stand-in downloads nothing, so it knows none.
package com.telrono.advlib.__remote__.framework.DownloadManUtils.manager;

import android.content.Context;

import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;

import java.util.HashMap;
import java.util.Map;

public class DownloadManagerHolder {
    private static DownloadManagerHolder instance;
    private final Map<String, DownloadEntity> entities = new HashMap<>();

    public static synchronized DownloadManagerHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerHolder();
        }
        return instance;
    }

    public DownloadEntity getDownloadEntity(String packageName) {
        return entities.get(packageName);
    }
}
