package barcode;

/**
 * 扫码查到的链接：openType 为 inside 时在应用里打开，否则交给浏览器
 */
public class LinkInfo {
    public String openType;
    public String url;
}
