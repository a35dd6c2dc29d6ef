/*
 * Builds a FileDownloadInfor from JSON text or from a Bundle, using the same nine keys in the same
 * constructor order.
 */
package i8;

import android.os.Bundle;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfoParser {

    /**
     * The opt getters give 0, an empty string or false for missing keys, so only JSON that fails
     * to parse throws.
     */
    public static FileDownloadInfor parse(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        return new FileDownloadInfor(json.optInt("type"), json.optString("path"), json.optString("url"),
                json.optString("name"), json.optString("icon"), json.optString("version"),
                json.optInt("size"), json.optString("show"), json.optBoolean("autoInstall"));
    }

    /**
     * Missing Bundle keys give 0 or false, and null for strings, which differs from the JSON
     * path's empty strings.
     */
    public static FileDownloadInfor fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new FileDownloadInfor(bundle.getInt("type"), bundle.getString("path"), bundle.getString("url"),
                bundle.getString("name"), bundle.getString("icon"), bundle.getString("version"),
                bundle.getInt("size"), bundle.getString("show"), bundle.getBoolean("autoInstall"));
    }
}
