/*
 * Eager singleton that reads channel settings as strings through SPHelper, storing each key under
 * the prefix "channel_config_" and giving an empty string when a key is absent.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.DB.SPHelper;

public class ChannelConfigManager {

    private static final ChannelConfigManager sInstance = new ChannelConfigManager();

    public static ChannelConfigManager getInstance() {
        return sInstance;
    }

    public String getConfig(String key) {
        return SPHelper.getInstance().getString("channel_config_" + key, "");
    }
}
