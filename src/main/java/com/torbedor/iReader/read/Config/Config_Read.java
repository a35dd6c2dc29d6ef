/*
 * Holds every reading setting as public fields. They are filled from one of two private preference
 * files, and each change method writes its own key back. ConfigMgr creates a single instance and
 * calls load again to switch between the normal and fixed files. Colour and spacing defaults come
 * from ConfigMgr's theme and style tables, keyed by the stored theme and style names.
 * buildRenderConfig turns the inch-based sizes into pixels and packs them, together with colours
 * and the layout margin, into a RenderConfig for drawing.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

public class Config_Read {

    public static final String SP_NAME = "ReadSetting";
    public static final String SP_NAME_FIXED = "ReadSetting_fixed";

    /**
     * Night mode is detected by this prefix alone, so any theme key that starts with it counts,
     * including THEME_NIGHT_DEFAULT.
     */
    public static final String THEME_NIGHT_PREFIX = "theme_bg_yejian";

    public static int mSystemWindowInsetLeft;
    public static int mSystemWindowInsetRight;
    public static int mSystemWindowInsetBottom;

    public enum ReadMode {
        Read, Scroll
    }

    /**
     * A spacing pair taken from ConfigMgr's style table. In load, stored LineSpace and SectSpace
     * values override it.
     */
    public static class ReadStyle {
        public float lineSpace;
        public float sectSpace;

        public ReadStyle(float lineSpace, float sectSpace) {
            this.lineSpace = lineSpace;
            this.sectSpace = sectSpace;
        }
    }

    /**
     * Points at whichever file the last load picked, so the change methods write into that same
     * file.
     */
    private SharedPreferences mPreferences;

    public boolean mEnableShowSysBar;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mProtectEyes;
    public boolean mEnableAutoBrightness;
    public boolean mEnableAutoBrightnessForNight;
    public boolean mEnableVolumeKey;
    public boolean mLanguage;
    public boolean mEnableRealBook;
    public boolean mEnableTwoPage;
    public boolean mIsVLayout;
    public boolean mEnableShowPositionByPage;
    public boolean mEnableAutoScroll;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableEpubChangeFont;
    public boolean mCartoonDanmuOpened;

    public int mBookEffectMode;
    public int mScreenDirection;
    public int mAutoScrollSpeed;
    public int mAutoScrollMode;
    public int mCustomReadProgressMode;
    public int mBookShelfSortMode;
    public int mRestMindTime;
    public int mTTSMode;
    public int mTTSSpeed;

    public float mBrightness;
    public float mBrightnessForNight;
    /**
     * Held in inches. buildRenderConfig converts it with inToPixel, so the default of 0.16 becomes
     * 0.16 of the screen's pixels per inch.
     */
    public float mFontSize;
    public float mMiddleRidgeWidth;
    /**
     * Paddings are stored in pixels. Only their defaults are computed from inches, on the current
     * screen, when the key is missing.
     */
    public int mPaddingTop;
    public int mPaddingBottom;
    public int mPaddingLR;

    public String mUseTheme;
    public String mUseStyle;
    public String mUseLayout;
    public String mReadNightStyleFile;
    public String mFontFamily;
    public String mFontEnFamily;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSNameL;
    public String mTTSNameO;

    public boolean mUseBgImg;
    public String mBgImgPath;
    public int mBgColor;
    public int mFontColor;
    public boolean mUserUseBgImg;
    public String mUserBgImgPath;
    public int mUserBgColor;
    public int mUserFontColor;

    public ReadStyle mRead_Style;

    Config_Read() {
        load(false);
    }

    /**
     * Every field is reassigned on each call, so a reload fully replaces the previous values with
     * those of the chosen file.
     */
    void load(boolean fixed) {
        mPreferences = APP.getAppContext().getSharedPreferences(fixed ? SP_NAME_FIXED : SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences sp = mPreferences;
        mEnableShowSysBar = sp.getBoolean("EnableShowSysBar", false);
        mEnableShowTopInfobar = sp.getBoolean("EnableShowTopInfobar", true);
        mEnableShowBottomInfobar = sp.getBoolean("EnableShowBottomInfobar", true);
        mProtectEyes = sp.getBoolean("ProtectEyes", false);
        mEnableAutoBrightness = sp.getBoolean("EnableAutoBrightness", true);
        mEnableAutoBrightnessForNight = sp.getBoolean("EnableAutoBrightnessForNight", true);
        mEnableVolumeKey = sp.getBoolean("EnableVolumeKey", true);
        mLanguage = sp.getBoolean("Language", false);
        mEnableRealBook = sp.getBoolean("EnableRealBook", false);
        mEnableTwoPage = sp.getBoolean("EnableTwoPage", false);
        mIsVLayout = sp.getBoolean("IsVLayout", false);
        mEnableShowPositionByPage = sp.getBoolean("EnableShowPositionByPage", false);
        mEnableAutoScroll = sp.getBoolean("EnableAutoScroll", false);
        mEnableSendIdeaOnlyForself = sp.getBoolean("EnableSendIdeaOnlyForself", false);
        mEnableFullScreenNextPage = sp.getBoolean("EnableFullScreenNextPage", false);
        mEnableEpubChangeFont = sp.getBoolean("EnableEpubChangeFont", false);
        mCartoonDanmuOpened = sp.getBoolean("CartoonDanmuOpened", true);
        mBookEffectMode = sp.getInt("BookEffectMode", 1);
        mScreenDirection = sp.getInt("ScreenDirection", 0);
        mAutoScrollSpeed = sp.getInt("AutoScrollSpeed", 50);
        mAutoScrollMode = sp.getInt("AutoScrollMode", 0);
        mCustomReadProgressMode = sp.getInt("CustomReadProgressMode", 0);
        mBookShelfSortMode = sp.getInt("BookShelfSortMode", 1);
        mRestMindTime = sp.getInt("RestMindTime", 0);
        mTTSMode = sp.getInt("TTSMode", 0);
        mTTSSpeed = sp.getInt("TTSSpeed", 50);
        mBrightness = sp.getFloat("Brightness", 0.5f);
        mBrightnessForNight = sp.getFloat("BrightnessForNight", 0.2f);
        mFontSize = sp.getFloat("FontSize", 0.16f);
        mMiddleRidgeWidth = sp.getFloat("MiddleRidgeWidth", 20f);
        mPaddingTop = sp.getInt("PaddingTop", inToPixel(0.2f));
        mPaddingBottom = sp.getInt("PaddingBottom", inToPixel(0.2f));
        mPaddingLR = sp.getInt("PaddingLR", inToPixel(0.15f));
        mUseTheme = sp.getString("UseTheme", ConfigMgr.THEME_DEFAULT);
        mUseStyle = sp.getString("UseStyle", ConfigMgr.STYLE_DEFAULT);
        mUseLayout = sp.getString("UseLayout", ConfigMgr.LAYOUT_DEFAULT);
        mReadNightStyleFile = sp.getString("ReadNightStyleFile", ConfigMgr.THEME_NIGHT_DEFAULT);
        mFontFamily = sp.getString("FontFamily", "");
        mFontEnFamily = sp.getString("FontEnFamily", "");
        mTTSVoiceL = sp.getString("TTSVoiceL", "");
        mTTSVoiceO = sp.getString("TTSVoiceO", "");
        mTTSNameL = sp.getString("TTSNameL", "");
        mTTSNameO = sp.getString("TTSNameO", "");
        // Must run after mUseTheme is read, because the colour defaults below depend on it. For
        // example, a stored UseTheme of "theme_bg2" with no BgColor key gives mBgColor that
        // theme's background.
        ConfigMgr.Theme theme = ConfigMgr.getTheme(mUseTheme);
        mUseBgImg = sp.getBoolean("UseBgImg", false);
        mBgImgPath = sp.getString("BgImgPath", "");
        mBgColor = sp.getInt("BgColor", theme.bgColor);
        mFontColor = sp.getInt("FontColor", theme.fontColor);
        mUserUseBgImg = sp.getBoolean("UserUseBgImg", false);
        mUserBgImgPath = sp.getString("UserBgImgPath", "");
        mUserBgColor = sp.getInt("UserBgColor", theme.bgColor);
        mUserFontColor = sp.getInt("UserFontColor", theme.fontColor);
        // Likewise depends on mUseStyle. An unknown style name falls back to the spacings of
        // "style2".
        ReadStyle style = ConfigMgr.getStyle(mUseStyle);
        mRead_Style = new ReadStyle(sp.getFloat("LineSpace", style.lineSpace), sp.getFloat("SectSpace", style.sectSpace));
    }

    /**
     * The caller must call apply or commit on the returned editor, or nothing is saved.
     */
    SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    static int inToPixel(float inches) {
        return Util.inToPixel(APP.getAppContext(), inches);
    }

    /**
     * The reverse of inToPixel: it divides by the number of pixels in one inch from the display
     * metrics. For example, at 320 pixels per inch, 160 pixels gives 0.5.
     */
    static float pixelToIn(int pixels) {
        DisplayMetrics metrics = APP.getAppContext().getResources().getDisplayMetrics();
        return pixels / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1, metrics);
    }

    public boolean isNightMode() {
        return mUseTheme != null && mUseTheme.startsWith(THEME_NIGHT_PREFIX);
    }

    public boolean isImmersive() {
        return !mEnableShowSysBar;
    }

    /**
     * Bit layout: 1 is the top infobar, 2 the bottom infobar, 4 mLanguage, 8 two-page and 16
     * position by page. For example, top infobar plus two-page gives 1 | 8 = 9.
     */
    public int getEnableFlag() {
        int flag = 0;
        if (mEnableShowTopInfobar) {
            flag |= 1;
        }
        if (mEnableShowBottomInfobar) {
            flag |= 2;
        }
        if (mLanguage) {
            flag |= 4;
        }
        if (mEnableTwoPage) {
            flag |= 8;
        }
        if (mEnableShowPositionByPage) {
            flag |= 16;
        }
        return flag;
    }

    /**
     * The background image counts only when the flag is set and the path is non-empty. A set flag
     * with an empty path falls back to the colour. Default font size 0.16 in, infobar font 0.08 in
     * and both infobar heights 0.2 in are fixed values, converted to pixels.
     */
    public RenderConfig buildRenderConfig() {
        int fontSize = inToPixel(mFontSize);
        RenderConfig config = new RenderConfig(mBgColor, mBgImgPath, mUseBgImg && mBgImgPath != null && mBgImgPath.length() > 0,
                mFontColor, mFontFamily, fontSize, inToPixel(0.16f), inToPixel(0.08f), inToPixel(0.2f), inToPixel(0.2f));
        // The same layout margin goes on all four sides. Padding is separate, with left and right
        // sharing mPaddingLR.
        int margin = ConfigMgr.getLayoutMargin(mUseLayout);
        config.setMargin(margin, margin, margin, margin);
        config.setPadding(mPaddingLR, mPaddingTop, mPaddingLR, mPaddingBottom);
        return config;
    }

    /**
     * Each change method sets the field first and then writes its single key through the currently
     * loaded file with apply, which returns before the write reaches storage.
     */
    public void setBookShelfSortMode(int mode) {
        mBookShelfSortMode = mode;
        edit().putInt("BookShelfSortMode", mode).apply();
    }

    public void changeReadNight(String themeName) {
        mReadNightStyleFile = themeName;
        edit().putString("ReadNightStyleFile", themeName).apply();
    }

    public void changeProtectEyes(boolean on) {
        mProtectEyes = on;
        edit().putBoolean("ProtectEyes", on).apply();
    }

    public void enableAutoBrightness(boolean enable) {
        mEnableAutoBrightness = enable;
        edit().putBoolean("EnableAutoBrightness", enable).apply();
    }

    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpened;
    }

    public void changeCartoonDanmu(boolean open) {
        mCartoonDanmuOpened = open;
        edit().putBoolean("CartoonDanmuOpened", open).apply();
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSNameL = name;
        edit().putString("TTSNameL", name).apply();
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSNameO = name;
        edit().putString("TTSNameO", name).apply();
    }

    public void changeTTSVoiceLocalTo(String voice) {
        mTTSVoiceL = voice;
        edit().putString("TTSVoiceL", voice).apply();
    }

    public void changeTTSVoiceOnlineTo(String voice) {
        mTTSVoiceO = voice;
        edit().putString("TTSVoiceO", voice).apply();
    }
}
