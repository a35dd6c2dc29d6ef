package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

/**
 * 护眼模式：开着时留在后台，关掉后自己停下
 */
public class ScreenFilterService extends Service {

    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ScreenFilterService.class));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
