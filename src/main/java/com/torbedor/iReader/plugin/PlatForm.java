package com.torbedor.iReader.plugin;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * 宿主交给插件的运行环境
 */
public class PlatForm {

    public final String mPluginId;

    public PlatForm(String pluginId) {
        mPluginId = pluginId;
    }

    public Context getAPPContext() {
        return APP.getAppContext();
    }
}
