package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;

/**
 * 全局设置，存在 SharedPreferences 文件 GeneralSetting 中
 */
public class Config_General {

    public static final String SP_NAME = "GeneralSetting";

    private SharedPreferences mPreferences;

    public boolean mEnableNight;
    public boolean mDisableAnimation;
    public boolean mEnableCommunityTip;
    /**
     * 书架当前所在的分类（文件夹）
     */
    public String mBookShlefCurrClass;
    /**
     * 白天用的阅读主题，退出夜间模式时回到它
     */
    public String mReadCurrStyle;

    Config_General() {
        mPreferences = APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEnableNight = mPreferences.getBoolean("EnableNight", false);
        mDisableAnimation = mPreferences.getBoolean("DisableAnimation", false);
        mEnableCommunityTip = mPreferences.getBoolean("EnableCommunityTip", true);
        mBookShlefCurrClass = mPreferences.getString("BookShlefCurrClass", "");
        mReadCurrStyle = mPreferences.getString("ReadCurrStyle", ConfigMgr.THEME_DEFAULT);
    }

    /**
     * 切换白天、夜间；变了时通知看着夜间模式的页面
     */
    public void changeNight(boolean night) {
        boolean changed = mEnableNight != night;
        mEnableNight = night;
        mPreferences.edit().putBoolean("EnableNight", night).apply();
        if (changed) {
            GlobalObserver.getInstance().notifyNightChanged();
        }
    }

    public void changeReadStyleRec(String theme) {
        mReadCurrStyle = theme;
        mPreferences.edit().putString("ReadCurrStyle", theme).apply();
    }
}
