/*
 * Collects parameters in one JSONObject that callers read through toJson(). merge() copies in
 * every key of another JSON object or JsonSource, with each value turned into a string; it writes
 * into the same JSONObject and returns this, so several sources can be merged in turn.
 */
package com.velrizo.sdk.core.params;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams extends BaseParams implements JsonSource {
    /**
     * The object that merge() writes into and toJson() returns, so callers see the same live data
     * rather than a snapshot.
     */
    public final JSONObject json = new JSONObject();

    public JsonParams() {
        new HashMap<>();
    }

    // 将其他对象的所有键以字符串形式复制进来
    public JsonSource merge(JSONObject other) {
        if (other != null) {
            Iterator<String> keys = other.keys();
            String key, value;
            while (keys.hasNext()) {
                key = keys.next();
                try {
                    value = other.getString(key);
                    json.put(key, value);
                } catch (JSONException e) {
                    SdkLog.log("PATAG", "ERR %s", new Object[]{e});
                }
            }
        }
        return this;
    }

    /**
     * Reads the other source's JSON and merges it as above; other itself must not be null, or the
     * toJson() call throws NullPointerException.
     */
    public JsonSource merge(JsonSource other) {
        return merge(other.toJson());
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
