/*
 * Push agent for the "xiaomi" channel with type 2. The app key, and the id and key used to
 * register, come from PushConfig. initPush registers through MiPushRegistar, while token
 * reporting, start and stop do nothing.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import org.android.agoo.xiaomi.MiPushRegistar;

import app.support.PushConfig;

public class MIPushAgent extends PushAgent {

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    public String getAppKey() {
        return PushConfig.XIAOMI_APP_KEY;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void initPush(Context context) {
        MiPushRegistar.register(context, PushConfig.XIAOMI_APP_ID, PushConfig.XIAOMI_APP_KEY);
    }

    @Override
    public void reportToken(Context context, String token) {
    }

    /**
     * A null fallback makes PushAgent.switchToFallback return without changing anything for this
     * channel.
     */
    @Override
    public PushAgent createFallbackAgent() {
        return null;
    }

    @Override
    public void startPush(Context context) {
    }

    @Override
    public void stopPush(Context context) {
    }
}
