/*
 * Describes a reading theme by key, name, image and background color, where hasImage is true only
 * for a non-empty image URL.
 */
package readtheme;

import com.torbedor.iReader.read.Config.ConfigMgr;

import pageevent.PageEvent;

public class ThemeInfo extends PageEvent {

    public int color;
    public boolean hasImage;

    public ThemeInfo(String key, String name, String imageUrl, int color) {
        super(key, name, imageUrl);
        this.color = color;
        this.hasImage = imageUrl != null && imageUrl.length() > 0;
    }

    public static ThemeInfo parse(String key) {
        // User themes take their color and image from the user store config, and the image is
        // dropped unless useBgImage is set.
        if (key != null && key.startsWith("theme_user")) {
            UserConfig user = ConfigMgr.getInstance().getConfig_UserStore();
            return new ThemeInfo(key, key, user.useBgImage ? user.bgImagePath : "", user.bgColor);
        }
        // A key not found among the themes keeps the key as its name and gets no image.
        PageEvent event = key == null ? null : ConfigMgr.getInstance().getThemes().get(key);
        return new ThemeInfo(key, event == null ? key : event.name, event == null ? "" : event.imageUrl,
                ConfigMgr.getThemeBgColor(key));
    }
}
