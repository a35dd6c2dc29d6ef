package barcode;

import org.json.JSONObject;

/**
 * 扫码查到的一本书：书号、书名、下载文件名和地址，以及下载方式和它所属的资源
 */
public class BookContent {
    public int bookId;
    public String bookName;
    public String fileName;
    public String downloadUrl;
    /** 1：交给扫码任务下载（sourceType 为 5 时） */
    public int downloadType;
    public int sourceType;
    public JSONObject data;
    public String resourceId;
    public String resourceName;
    public int resourceType;
    public int resourceVersion;
}
