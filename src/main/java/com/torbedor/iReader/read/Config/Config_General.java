/*
 * Loads the app-wide switches (night mode, animation, community tip, shelf class and current
 * reading style) from a private preference file once, when the object is built. Each change method
 * writes its value straight back. Instances come from ConfigMgr.getGeneralConfig, which is why the
 * constructor is package-private.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;

public class Config_General {

    public static final String SP_NAME = "GeneralSetting";

    private SharedPreferences mPreferences;

    public boolean mEnableNight;
    public boolean mDisableAnimation;
    public boolean mEnableCommunityTip;
    public String mBookShlefCurrClass;
    public String mReadCurrStyle;

    Config_General() {
        // Preferences are read only here, so the application context must already be available
        // when ConfigMgr first asks for this object.
        mPreferences = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEnableNight = mPreferences.getBoolean("EnableNight", false);
        mDisableAnimation = mPreferences.getBoolean("DisableAnimation", false);
        mEnableCommunityTip = mPreferences.getBoolean("EnableCommunityTip", true);
        mBookShlefCurrClass = mPreferences.getString("BookShlefCurrClass", "");
        mReadCurrStyle = mPreferences.getString("ReadCurrStyle", ConfigMgr.THEME_DEFAULT);
    }

    /**
     * The key is written even when the value does not change. Observers are notified only on a
     * real change, so repeated calls with the same value send no further notifications.
     */
    public void changeNight(boolean night) {
        boolean changed = mEnableNight != night;
        mEnableNight = night;
        mPreferences.edit().putBoolean("EnableNight", night).apply();
        if (changed) {
            GlobalObserver.getInstance().notifyNightChanged();
        }
    }

    /**
     * The field is set before the asynchronous apply, so readers in memory see the new theme name
     * at once.
     */
    public void changeReadStyleRec(String theme) {
        mReadCurrStyle = theme;
        mPreferences.edit().putString("ReadCurrStyle", theme).apply();
    }
}
