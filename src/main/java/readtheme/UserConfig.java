/*
 * A holder for the background-image choice, image path, background color and font color, all
 * filled by the constructor.
 */
package readtheme;

public class UserConfig {

    public boolean useBgImage;
    public String bgImagePath;
    public int bgColor;
    public int fontColor;

    public UserConfig(boolean useBgImage, String bgImagePath, int bgColor, int fontColor) {
        this.useBgImage = useBgImage;
        this.bgImagePath = bgImagePath;
        this.bgColor = bgColor;
        this.fontColor = fontColor;
    }
}
