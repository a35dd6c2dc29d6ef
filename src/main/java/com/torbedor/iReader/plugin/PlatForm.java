/*
 * Holds a plugin id and returns the application context from APP, whichever plugin it was made
 * for.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;

import com.torbedor.iReader.app.APP;

public class PlatForm {

    public final String mPluginId;

    public PlatForm(String pluginId) {
        mPluginId = pluginId;
    }

    public Context getAPPContext() {
        return APP.getAppContext();
    }
}
