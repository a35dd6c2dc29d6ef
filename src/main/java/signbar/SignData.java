/*
 * Plain holder for a sign entry's id, two URLs and info text.
 */
package signbar;

public class SignData {

    public String id;
    public String url;
    public String jumpUrl;
    public String signInfo;
}
