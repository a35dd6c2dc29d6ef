/*
 * Push agent for the "huawei" channel. It reports type 3 and an empty app key. initPush registers
 * the application context with HuaWeiRegister, while token reporting, start and stop do nothing.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.Application;
import android.content.Context;

import org.android.agoo.huawei.HuaWeiRegister;

public class HMSPushAgent extends PushAgent {

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void initPush(Context context) {
        // register takes an Application, so the application context is cast to one.
        HuaWeiRegister.register((Application) context.getApplicationContext());
    }

    @Override
    public void reportToken(Context context, String token) {
    }

    /**
     * With no fallback, PushAgent.switchToFallback returns at once and this agent stays in use.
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
