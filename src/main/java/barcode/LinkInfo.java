/*
 * Pairs a URL with an openType string, both as public fields.
 */
package barcode;

public class LinkInfo {
    public String openType;
    public String url;
}
