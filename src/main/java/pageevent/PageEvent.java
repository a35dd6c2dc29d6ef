/*
 * A plain holder of a key, a display name and an image URL, all set together by the constructor.
 */
package pageevent;

public class PageEvent {

    public String key;
    public String name;
    public String imageUrl;

    public PageEvent(String key, String name, String imageUrl) {
        this.key = key;
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
