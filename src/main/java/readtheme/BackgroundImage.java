package readtheme;

/**
 * A picture that can be the reading background: the picture file.
 */
public class BackgroundImage {

    public final String path;

    public BackgroundImage(String path) {
        this.path = path;
    }
}
