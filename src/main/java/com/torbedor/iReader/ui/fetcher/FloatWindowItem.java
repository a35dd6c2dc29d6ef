/*
 * Holds one floating-window item read from JSON. parse fills every field once, and the getters
 * only return those values.
 */
package com.torbedor.iReader.ui.fetcher;

import org.json.JSONObject;

public class FloatWindowItem {

    private int mId;
    private String mName;
    private String mUrl;
    private String mPic;
    private int mBlockId;
    private String mBlockName;
    private String mEventValue;

    /**
     * Returns null for a null object. Missing keys fall back to the default values of optInt and
     * optString rather than throwing.
     */
    public static FloatWindowItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        FloatWindowItem item = new FloatWindowItem();
        item.mId = json.optInt("id");
        item.mName = json.optString("name");
        item.mUrl = json.optString("url");
        item.mPic = json.optString("pic");
        item.mBlockId = json.optInt("blockId");
        item.mBlockName = json.optString("blockName");
        // The event value falls back to the id as text, so an item with id 42 and no eventValue
        // key yields "42".
        item.mEventValue = json.optString("eventValue", String.valueOf(item.mId));
        return item;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPic() {
        return mPic;
    }

    public int getBlockId() {
        return mBlockId;
    }

    public String getBlockName() {
        return mBlockName;
    }

    public String getEventValue() {
        return mEventValue;
    }
}
