/*
 * Applies reader-setting changes. Each setter updates the Config_Read that ConfigMgr currently
 * holds and writes the same value through that config's SharedPreferences editor with apply().
 * When a LayoutCore was supplied, the setter then pushes the change to it. Colour changes go
 * through applyColors, which also notifies the optional theme listener. Font, spacing and margin
 * changes go through applyLayout, which rebuilds a RenderConfig and resends the whole layout set.
 * Without a LayoutCore, or for setters that push nothing, changes are only stored.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;

public class ConfigChanger {

    public interface OnThemeChangeListener {
        void onThemeChange();
    }

    /**
     * Null when built with the no-argument constructor; every engine call checks it first, so
     * settings are then only saved.
     */
    private final LayoutCore mLayoutCore;
    private OnThemeChangeListener mOnThemeChangeListener;

    public ConfigChanger() {
        this(null);
    }

    public ConfigChanger(LayoutCore layoutCore) {
        mLayoutCore = layoutCore;
    }

    public void setOnThemeChangeListener(OnThemeChangeListener listener) {
        mOnThemeChangeListener = listener;
    }

    /**
     * Fetched on every call rather than cached, so each setter acts on whatever read config
     * ConfigMgr holds at that moment.
     */
    private Config_Read config() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    /**
     * A new editor per setter; each setter chains its puts and ends with apply().
     */
    private SharedPreferences.Editor edit() {
        return config().edit();
    }

    public RenderConfig getRenderConfig() {
        return config().buildRenderConfig();
    }

    /**
     * Width of the real-book side strip, 0.06 inch converted by Config_Read.inToPixel, when
     * mEnableRealBook is set; otherwise 0.
     */
    public int getBookSideWidth() {
        return config().mEnableRealBook ? Config_Read.inToPixel(0.06f) : 0;
    }

    /**
     * Sends the background colour or image and the font colour, then commits them with
     * applyConfigChange. The listener is called even when there is no LayoutCore.
     */
    private void applyColors() {
        if (mLayoutCore != null) {
            RenderConfig renderConfig = getRenderConfig();
            mLayoutCore.setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
            mLayoutCore.setConfigFontColor(renderConfig.getFontColor());
            mLayoutCore.applyConfigChange();
        }
        if (mOnThemeChangeListener != null) {
            mOnThemeChangeListener.onThemeChange();
        }
    }

    /**
     * Resends every layout value, not only the changed one, then commits. With no LayoutCore
     * nothing happens, and the theme listener is never called from here.
     */
    private void applyLayout() {
        if (mLayoutCore != null) {
            Config_Read config = config();
            RenderConfig renderConfig = config.buildRenderConfig();
            mLayoutCore.setConfigFontSize(renderConfig.getFontSize());
            mLayoutCore.setConfigFontFamily(config.mFontFamily);
            // Inner line spacing is half the style's value, so lineSpace 0.4 gives 0.2. Section
            // spacing passes the same value as both inner and outer.
            mLayoutCore.setConfigLineSpaceInnerPer(config.mRead_Style.lineSpace * 0.5f);
            mLayoutCore.setConfigLineSpacePer(config.mRead_Style.lineSpace);
            mLayoutCore.setConfigSectSpaceInnerPer(config.mRead_Style.sectSpace);
            mLayoutCore.setConfigSectSpacePer(config.mRead_Style.sectSpace);
            mLayoutCore.setConfigMargin(renderConfig.getMarginLeft(), renderConfig.getMarginTop(),
                    renderConfig.getMarginRight(), renderConfig.getMarginBottom());
            mLayoutCore.setConfigPadding(renderConfig.getPaddingLeft(), renderConfig.getPaddingTop(),
                    renderConfig.getPaddingRight(), renderConfig.getPaddingBottom());
            mLayoutCore.setConfigEnableFlag(config.getEnableFlag());
            mLayoutCore.applyConfigChange();
        }
    }

    /**
     * The preset's colours replace the active ones and the background image is switched off. The
     * User* fields are left unchanged.
     */
    public void themeTo(String theme) {
        Config_Read config = config();
        ConfigMgr.Theme t = ConfigMgr.getTheme(theme);
        config.mUseTheme = theme;
        config.mUseBgImg = false;
        config.mBgColor = t.bgColor;
        config.mFontColor = t.fontColor;
        edit().putString("UseTheme", theme).putBoolean("UseBgImg", false)
                .putInt("BgColor", t.bgColor).putInt("FontColor", t.fontColor).apply();
        applyColors();
    }

    /**
     * The colour becomes both the active and the User* value, and both background-image flags are
     * cleared.
     */
    public void bgColorTo(int color) {
        Config_Read config = config();
        config.mUseBgImg = false;
        config.mBgColor = color;
        config.mUserUseBgImg = false;
        config.mUserBgColor = color;
        edit().putBoolean("UseBgImg", false).putInt("BgColor", color)
                .putBoolean("UserUseBgImg", false).putInt("UserBgColor", color).apply();
        applyColors();
    }

    /**
     * Only records the flag and calls no applyColors. The engine keeps its current background
     * until another colour change reapplies colours.
     */
    public void useBgImg(boolean use) {
        Config_Read config = config();
        config.mUseBgImg = use;
        config.mUserUseBgImg = use;
        edit().putBoolean("UseBgImg", use).putBoolean("UserUseBgImg", use).apply();
    }

    public void bgImgTo(String path) {
        Config_Read config = config();
        config.mBgImgPath = path;
        config.mUserBgImgPath = path;
        edit().putString("BgImgPath", path).putString("UserBgImgPath", path).apply();
        applyColors();
    }

    public void fontColorTo(int color) {
        Config_Read config = config();
        config.mFontColor = color;
        config.mUserFontColor = color;
        edit().putInt("FontColor", color).putInt("UserFontColor", color).apply();
        applyColors();
    }

    /**
     * If the config is not already in night mode, the current theme is passed to
     * changeReadStyleRec before switching to mReadNightStyleFile. Leaving night mode returns to
     * general.mReadCurrStyle. With keepSetting, the theme still changes but the general night flag
     * is not updated.
     */
    public void enableNightMode(boolean night, boolean keepSetting) {
        Config_General general = ConfigMgr.getInstance().getGeneralConfig();
        Config_Read config = config();
        if (night) {
            if (!config.isNightMode()) {
                general.changeReadStyleRec(config.mUseTheme);
            }
            themeTo(config.mReadNightStyleFile);
        } else {
            themeTo(general.mReadCurrStyle);
        }
        if (!keepSetting) {
            general.changeNight(night);
        }
    }

    /**
     * Copies the preset's spacings into a new ReadStyle, so later lineSpaceTo or sectSpaceTo edits
     * change only the config's copy and not the object from ConfigMgr.getStyle.
     */
    public void styleTo(String style) {
        Config_Read config = config();
        Config_Read.ReadStyle readStyle = ConfigMgr.getStyle(style);
        config.mUseStyle = style;
        config.mRead_Style = new Config_Read.ReadStyle(readStyle.lineSpace, readStyle.sectSpace);
        edit().putString("UseStyle", style).putFloat("LineSpace", readStyle.lineSpace)
                .putFloat("SectSpace", readStyle.sectSpace).apply();
        applyLayout();
    }

    /**
     * Edits the current ReadStyle in place and leaves UseStyle as it was, so the stored style name
     * may no longer match the spacing.
     */
    public void lineSpaceTo(float lineSpace) {
        config().mRead_Style.lineSpace = lineSpace;
        edit().putFloat("LineSpace", lineSpace).apply();
        applyLayout();
    }

    public void sectSpaceTo(float sectSpace) {
        config().mRead_Style.sectSpace = sectSpace;
        edit().putFloat("SectSpace", sectSpace).apply();
        applyLayout();
    }

    /**
     * Only the layout name is stored; index and flipMode are unused. With blocked set, the value
     * is saved but not pushed until some later applyLayout call.
     */
    public void layoutTo(String layout, int index, boolean flipMode, boolean blocked) {
        config().mUseLayout = layout;
        edit().putString("UseLayout", layout).apply();
        if (!blocked) {
            applyLayout();
        }
    }

    public void paddingTopTo(int pixels, boolean blocked) {
        config().mPaddingTop = pixels;
        edit().putInt("PaddingTop", pixels).apply();
        if (!blocked) {
            applyLayout();
        }
    }

    public void paddingBottomTo(int pixels, boolean blocked) {
        config().mPaddingBottom = pixels;
        edit().putInt("PaddingBottom", pixels).apply();
        if (!blocked) {
            applyLayout();
        }
    }

    public void paddingLRTo(int pixels, boolean blocked) {
        config().mPaddingLR = pixels;
        edit().putInt("PaddingLR", pixels).apply();
        if (!blocked) {
            applyLayout();
        }
    }

    /**
     * Stored in inches via Config_Read.pixelToIn. applyLayout then takes the size from
     * buildRenderConfig rather than from this pixel argument.
     */
    public void sizeTo(int size) {
        float inches = Config_Read.pixelToIn(size);
        config().mFontSize = inches;
        edit().putFloat("FontSize", inches).apply();
        applyLayout();
    }

    /**
     * position is unused; only the family name is stored and pushed.
     */
    public void fontFamilyTo(String fontFamily, int position) {
        config().mFontFamily = fontFamily;
        edit().putString("FontFamily", fontFamily).apply();
        applyLayout();
    }

    /**
     * applyLayout has no language setter, so the engine sees this only through what
     * buildRenderConfig or getEnableFlag carry.
     */
    public void changeLauguage(boolean traditional) {
        config().mLanguage = traditional;
        edit().putBoolean("Language", traditional).apply();
        applyLayout();
    }

    /**
     * Pushes just the orientation flag instead of the full applyLayout set.
     */
    public void changeHVLayout(boolean vertical) {
        config().mIsVLayout = vertical;
        edit().putBoolean("IsVLayout", vertical).apply();
        if (mLayoutCore != null) {
            mLayoutCore.setConfigIsVerticalLayout(vertical);
            mLayoutCore.applyConfigChange();
        }
    }

    /**
     * After setting the mode, the engine gets reloadTurnEffect instead of applyConfigChange.
     */
    public void turnBookEffectTo(int mode) {
        config().mBookEffectMode = mode;
        edit().putInt("BookEffectMode", mode).apply();
        if (mLayoutCore != null) {
            mLayoutCore.setConfigEffectMode(mode);
            mLayoutCore.reloadTurnEffect();
        }
    }

    /**
     * Only Scroll sets EnableAutoScroll; any other ReadMode clears it. Nothing is sent to the
     * engine.
     */
    public void readModeTo(Config_Read.ReadMode readMode) {
        boolean scroll = readMode == Config_Read.ReadMode.Scroll;
        config().mEnableAutoScroll = scroll;
        edit().putBoolean("EnableAutoScroll", scroll).apply();
    }

    public void autoScrollEffectTo(int mode) {
        config().mAutoScrollMode = mode;
        edit().putInt("AutoScrollMode", mode).apply();
    }

    public void autoScrollSpeedTo(int speed) {
        config().mAutoScrollSpeed = speed;
        edit().putInt("AutoScrollSpeed", speed).apply();
        if (mLayoutCore != null) {
            mLayoutCore.setConfigScrollSpeed(speed);
        }
    }

    /**
     * From here on, setters only save to the config and preferences, apart from the ones that hand
     * off to Config_Read methods; none of them calls LayoutCore.
     */
    public void brightnessTo(float brightness) {
        config().mBrightness = brightness;
        edit().putFloat("Brightness", brightness).apply();
    }

    public void neightBrightnessTo(float brightness) {
        config().mBrightnessForNight = brightness;
        edit().putFloat("BrightnessForNight", brightness).apply();
    }

    public void enableAutoBrightness(boolean enable) {
        config().enableAutoBrightness(enable);
    }

    public void enableNeightAutoBrightness(boolean enable) {
        config().mEnableAutoBrightnessForNight = enable;
        edit().putBoolean("EnableAutoBrightnessForNight", enable).apply();
    }

    public void enableFullScreenNextPage(boolean enable) {
        config().mEnableFullScreenNextPage = enable;
        edit().putBoolean("EnableFullScreenNextPage", enable).apply();
    }

    public void enableVolumeKey(boolean enable) {
        config().mEnableVolumeKey = enable;
        edit().putBoolean("EnableVolumeKey", enable).apply();
    }

    public void screenDirectionTo(int direction) {
        config().mScreenDirection = direction;
        edit().putInt("ScreenDirection", direction).apply();
    }

    public void ttsModeTo(int mode) {
        config().mTTSMode = mode;
        edit().putInt("TTSMode", mode).apply();
    }

    public void ttsSpeedTo(int speed) {
        config().mTTSSpeed = speed;
        edit().putInt("TTSSpeed", speed).apply();
    }

    /**
     * Both voice setters hand the change to Config_Read rather than writing preferences here.
     */
    public void ttsVoiceLocalTo(String voice) {
        config().changeTTSVoiceLocalTo(voice);
    }

    public void ttsVoiceOnlineTo(String voice) {
        config().changeTTSVoiceOnlineTo(voice);
    }
}
