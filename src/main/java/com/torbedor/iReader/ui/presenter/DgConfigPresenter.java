/*
 * Holds debug settings for the server environment, channel, version, custom host and topic type,
 * stored through SPHelper. The constructor loads each stored value with a fallback default. The
 * fragment edits the public fields and passes the strings to saveDGConfig, which writes them back.
 * resetDgConfig writes the defaults to storage and to AppTopicConfig.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.AppTopicConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;

import java.util.HashMap;
import java.util.Map;

public class DgConfigPresenter extends FragmentPresenter<DgConfigFragment> {

    public static final String KEY_URL_TYPE = "dg_url_type";
    public static final String KEY_SIMULATE = "dg_simulate_configure";
    public static final String KEY_CHANNEL = "dg_channel";
    public static final String KEY_VERSION = "dg_version";
    public static final String KEY_CUSTOM_HOST = "dg_custom_host";
    public static final String KEY_TOPIC_TYPE = "dg_topic_type";

    /**
     * Labels for URL types 1, 2 and 3; type 3 is the default that both the constructor and the
     * reset use.
     */
    public final Map<Integer, String> mUrlTypeMap = new HashMap<>();
    public String mBasePhp;
    public String mChannel;
    public String mVersion;
    public String mSimulateConfigure;
    public int mUrlType;
    public int mTopicType;

    public DgConfigPresenter(DgConfigFragment view) {
        super(view);
        mUrlTypeMap.put(1, "灰度环境");
        mUrlTypeMap.put(2, "仿真环境");
        mUrlTypeMap.put(3, "正式环境");
        SPHelper sp = SPHelper.getInstance();
        mBasePhp = sp.getString(KEY_CUSTOM_HOST, URL.URL_BASE_PHP);
        mChannel = sp.getString(KEY_CHANNEL, Device.channel);
        mVersion = sp.getString(KEY_VERSION, Device.APP_UPDATE_VERSION);
        mSimulateConfigure = sp.getString(KEY_SIMULATE, "");
        mUrlType = sp.getInt(KEY_URL_TYPE, 3);
        // The topic type is read from AppTopicConfig, not from the stored KEY_TOPIC_TYPE value.
        mTopicType = AppTopicConfig.topicType;
    }

    /**
     * Both int fields are always written. Each string is written only when it is non-empty, so an
     * empty argument keeps the stored value. A null argument throws NullPointerException on
     * isEmpty.
     */
    public void saveDGConfig(String simulateConfigure, String channel, String version, String customHost) {
        SPHelper sp = SPHelper.getInstance();
        sp.setInt(KEY_URL_TYPE, mUrlType);
        sp.setInt(KEY_TOPIC_TYPE, mTopicType);
        // Also updates the static setting, so code that reads AppTopicConfig sees the new topic
        // type at once.
        AppTopicConfig.topicType = mTopicType;
        if (!simulateConfigure.isEmpty()) {
            sp.setString(KEY_SIMULATE, simulateConfigure);
        }
        if (!channel.isEmpty()) {
            sp.setString(KEY_CHANNEL, channel);
        }
        if (!version.isEmpty()) {
            sp.setString(KEY_VERSION, version);
        }
        if (!customHost.isEmpty()) {
            sp.setString(KEY_CUSTOM_HOST, customHost);
        }
    }

    /**
     * Rewrites storage and AppTopicConfig only; the fields of this presenter keep their current
     * values.
     */
    public void resetDgConfig() {
        SPHelper sp = SPHelper.getInstance();
        sp.setInt(KEY_URL_TYPE, 3);
        sp.setInt(KEY_TOPIC_TYPE, 0);
        sp.setString(KEY_SIMULATE, "");
        sp.setString(KEY_CHANNEL, Device.channel);
        sp.setString(KEY_VERSION, Device.APP_UPDATE_VERSION);
        sp.setString(KEY_CUSTOM_HOST, URL.URL_BASE_PHP);
        AppTopicConfig.topicType = 0;
    }
}
