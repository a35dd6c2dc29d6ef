/*
 * Holds the built-in lists of reading themes, line-spacing styles and page-margin layouts, and
 * hands out one shared instance that creates the read and general settings objects on first use.
 * Each lookup by name falls back to the default entry when the name is unknown, so stored names
 * that no longer exist still resolve. Config_Read calls these static lookups while it loads, to
 * take its default colours, spacings and margin. The list methods turn each table into a
 * name-keyed PageEvent map, in insertion order, for choosers.
 */
package com.torbedor.iReader.read.Config;

import android.graphics.Color;

import pageevent.PageEvent;
import readtheme.UserConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigMgr {

    /**
     * These default keys must stay keys of the maps below, because the fallback lookups return
     * whatever the default key maps to.
     */
    public static final String THEME_DEFAULT = "theme_bg1";
    public static final String THEME_NIGHT_DEFAULT = "theme_bg_yejian7";
    public static final String STYLE_DEFAULT = "style2";
    public static final String LAYOUT_DEFAULT = "layout2";

    /**
     * Pairs a display name with the background and text colours that Config_Read takes as defaults
     * for both its current and its user colour settings.
     */
    static class Theme {
        final String name;
        final int bgColor;
        final int fontColor;

        Theme(String name, int bgColor, int fontColor) {
            this.name = name;
            this.bgColor = bgColor;
            this.fontColor = fontColor;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the list methods return entries in the order the
     * static block puts them in.
     */
    private static final Map<String, Theme> THEMES = new LinkedHashMap<>();
    private static final Map<String, Config_Read.ReadStyle> STYLES = new LinkedHashMap<>();
    /**
     * Margins are kept in inches and are turned into pixels only when getLayoutMargin is called.
     */
    private static final Map<String, Float> LAYOUTS = new LinkedHashMap<>();

    static {
        THEMES.put("theme_bg1", new Theme("白色", Color.rgb(0xF6, 0xF6, 0xF6), Color.rgb(0x33, 0x33, 0x33)));
        THEMES.put("theme_bg2", new Theme("羊皮纸", Color.rgb(0xF0, 0xE6, 0xCC), Color.rgb(0x4A, 0x3B, 0x24)));
        THEMES.put("theme_bg3", new Theme("护眼", Color.rgb(0x2E, 0x3D, 0x2F), Color.rgb(0xB8, 0xC9, 0xB0)));
        THEMES.put("theme_bg4", new Theme("淡绿", Color.rgb(0xCE, 0xE8, 0xCF), Color.rgb(0x23, 0x3A, 0x25)));
        THEMES.put(THEME_NIGHT_DEFAULT, new Theme("夜间", Color.rgb(0x1A, 0x1A, 0x1A), Color.rgb(0x6E, 0x6E, 0x6E)));
        STYLES.put("style1", new Config_Read.ReadStyle(0.2f, 0.5f));
        STYLES.put("style2", new Config_Read.ReadStyle(0.4f, 0.8f));
        STYLES.put("style3", new Config_Read.ReadStyle(0.6f, 1.2f));
        LAYOUTS.put("layout1", 0.08f);
        LAYOUTS.put("layout2", 0.15f);
        LAYOUTS.put("layout3", 0.25f);
    }

    /**
     * Volatile, together with the double check in getInstance, makes sure no thread sees a partly
     * built instance.
     */
    private static volatile ConfigMgr sInstance;

    public boolean mBakDBBookOpening;

    private Config_Read mReadConfig;
    private Config_General mGeneralConfig;

    private ConfigMgr() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * An unknown or null name gets the THEME_DEFAULT entry. For example, "theme_bg9" returns the
     * entry stored under "theme_bg1".
     */
    static Theme getTheme(String name) {
        Theme theme = THEMES.get(name);
        return theme != null ? theme : THEMES.get(THEME_DEFAULT);
    }

    public static int getThemeBgColor(String name) {
        return getTheme(name).bgColor;
    }

    public static Config_Read.ReadStyle getStyle(String name) {
        Config_Read.ReadStyle style = STYLES.get(name);
        return style != null ? style : STYLES.get(STYLE_DEFAULT);
    }

    /**
     * For example, "layout3" gives 0.25 inches, which inToPixel converts for the current screen.
     * An unknown name uses the 0.15 inches of "layout2".
     */
    public static int getLayoutMargin(String name) {
        Float margin = LAYOUTS.get(name);
        return Config_Read.inToPixel(margin != null ? margin : LAYOUTS.get(LAYOUT_DEFAULT));
    }

    /**
     * Synchronized so that callers arriving at the same moment share one Config_Read. Its
     * constructor reads the normal preference file at this point.
     */
    public synchronized Config_Read getReadConfig() {
        if (mReadConfig == null) {
            mReadConfig = new Config_Read();
        }
        return mReadConfig;
    }

    public synchronized Config_General getGeneralConfig() {
        if (mGeneralConfig == null) {
            mGeneralConfig = new Config_General();
        }
        return mGeneralConfig;
    }

    /**
     * Reloads into the same Config_Read object, so anyone holding that reference sees the new
     * values. The fixed flag picks which preference file is read.
     */
    public synchronized void load(boolean fixed) {
        getReadConfig().load(fixed);
    }

    /**
     * Copies the four user background fields as they are at call time. Later changes to
     * Config_Read do not reach the returned object.
     */
    public UserConfig getConfig_UserStore() {
        Config_Read config = getReadConfig();
        return new UserConfig(config.mUserUseBgImg, config.mUserBgImgPath, config.mUserBgColor, config.mUserFontColor);
    }

    /**
     * Builds a new map on every call. Each entry carries the theme key, its display name and an
     * empty third argument.
     */
    public Map<String, PageEvent> getThemes() {
        Map<String, PageEvent> map = new LinkedHashMap<>();
        for (Map.Entry<String, Theme> entry : THEMES.entrySet()) {
            map.put(entry.getKey(), new PageEvent(entry.getKey(), entry.getValue().name, ""));
        }
        return map;
    }

    /**
     * Styles and layouts have no display names, so the key fills both of the first two PageEvent
     * arguments.
     */
    public Map<String, PageEvent> getStyles() {
        Map<String, PageEvent> map = new LinkedHashMap<>();
        for (String key : STYLES.keySet()) {
            map.put(key, new PageEvent(key, key, ""));
        }
        return map;
    }

    public Map<String, PageEvent> getLayouts() {
        Map<String, PageEvent> map = new LinkedHashMap<>();
        for (String key : LAYOUTS.keySet()) {
            map.put(key, new PageEvent(key, key, ""));
        }
        return map;
    }
}
