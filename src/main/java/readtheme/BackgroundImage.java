package readtheme;

public class BackgroundImage {

    public final String path;

    public BackgroundImage(String path) {
        this.path = path;
    }
}
