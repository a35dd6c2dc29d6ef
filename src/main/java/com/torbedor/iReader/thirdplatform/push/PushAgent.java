package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * 一个推送通道：初始化拿到 token 后上报给服务端；通道在本机不可用时换成它的后备通道
 */
public abstract class PushAgent {

    public abstract String getName();

    public abstract String getAppKey();

    public abstract int getType();

    public abstract void initPush(Context context);

    public abstract void reportToken(Context context, String token);

    /**
     * The channel to use when this one is not available; null when none is left.
     */
    public abstract PushAgent createFallbackAgent();

    public abstract void startPush(Context context);

    public abstract void stopPush(Context context);

    /**
     * Hands push over to the fallback channel, which the push manager uses from then on.
     */
    public void switchToFallback() {
        PushAgent fallback = createFallbackAgent();
        if (fallback == null) {
            return;
        }
        BookShelfGridAdapter.getInstance().setAgent(fallback);
        fallback.initPush(APP.getAppContext());
    }
}
