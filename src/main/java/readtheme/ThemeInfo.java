package readtheme;

import com.torbedor.iReader.read.Config.ConfigMgr;

import pageevent.PageEvent;

/**
 * 一个阅读主题的外观：底色，或背景图（hasImage 时在 imageUrl）
 */
public class ThemeInfo extends PageEvent {

    public int color;
    public boolean hasImage;

    public ThemeInfo(String key, String name, String imageUrl, int color) {
        super(key, name, imageUrl);
        this.color = color;
        this.hasImage = imageUrl != null && imageUrl.length() > 0;
    }

    /**
     * 按主题名取外观；用户自己的主题（theme_user 开头）取用户设的背景
     */
    public static ThemeInfo parse(String key) {
        if (key != null && key.startsWith("theme_user")) {
            UserConfig user = ConfigMgr.getInstance().getConfig_UserStore();
            return new ThemeInfo(key, key, user.useBgImage ? user.bgImagePath : "", user.bgColor);
        }
        PageEvent event = key == null ? null : ConfigMgr.getInstance().getThemes().get(key);
        return new ThemeInfo(key, event == null ? key : event.name, event == null ? "" : event.imageUrl,
                ConfigMgr.getThemeBgColor(key));
    }
}
