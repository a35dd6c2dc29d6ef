package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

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
