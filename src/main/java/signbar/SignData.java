package signbar;

/**
 * 书架签到条的数据，由服务器给出
 */
public class SignData {

    public String id;
    public String url;
    public String jumpUrl;
    public String signInfo;
}
