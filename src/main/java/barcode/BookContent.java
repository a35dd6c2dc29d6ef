/*
 * Plain data record for a downloadable book or resource: ids, names, file and URL, type and
 * version codes, and a raw JSON payload.
 */
package barcode;

import org.json.JSONObject;

public class BookContent {
    public int bookId;
    public String bookName;
    public String fileName;
    public String downloadUrl;
    public int downloadType;
    public int sourceType;
    public JSONObject data;
    public String resourceId;
    public String resourceName;
    public int resourceType;
    public int resourceVersion;
}
