/*
 * Base for per-vendor push channels. Subclasses supply a name, key and type and implement init,
 * token reporting, start and stop. switchToFallback asks the subclass for a replacement agent.
 * When it gets one, it sets that agent on the shared BookShelfGridAdapter and initializes it with
 * the app context.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.torbedor.iReader.app.APP;

public abstract class PushAgent {

    public abstract String getName();

    public abstract String getAppKey();

    public abstract int getType();

    public abstract void initPush(Context context);

    public abstract void reportToken(Context context, String token);

    public abstract PushAgent createFallbackAgent();

    public abstract void startPush(Context context);

    public abstract void stopPush(Context context);

    public void switchToFallback() {
        PushAgent fallback = createFallbackAgent();
        // Null means the subclass has no fallback, so the current agent is left as it is.
        if (fallback == null) {
            return;
        }
        BookShelfGridAdapter.getInstance().setAgent(fallback);
        // Initialization comes after the agent is set, so the adapter already holds the new agent
        // when its registration starts.
        fallback.initPush(APP.getAppContext());
    }
}
