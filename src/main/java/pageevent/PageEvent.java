package pageevent;

/**
 * 阅读设置里一项主题、样式或版式的摘要：key 是它的名字，name 是显示的名称
 */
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
