/*
 * A data holder for one style entry: the style id and JSON, the ad type, the interaction type, and
 * recode and DSP flags. Its key is derived from all five fields, so entries whose fields are equal
 * get the same key.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.bean;

public class JsonStyleBean extends StyleBean {
    private int adType;
    private boolean isDsp = false;
    private boolean isRecode;

    public JsonStyleBean(String styleId, String styleJson, int adType, String interaction_type, boolean isRecode) {
        this.styleId = styleId;
        this.adType = adType;
        this.interaction_type = interaction_type;
        this.styleJson = styleJson;
        this.isRecode = isRecode;
    }

    public int getAdType() {
        return this.adType;
    }

    public int getKey() {
        // Concatenates isRecode, styleId, adType, interaction_type and isDsp in that order and
        // hashes the result. For example, true, "s1", 3, "download", false gives
        // "trues13downloadfalse". A null string field is written as "null". Distinct field sets
        // can still collide on the hash.
        return (this.isRecode + this.styleId + this.adType + this.interaction_type + this.isDsp).hashCode();
    }

    public boolean isDsp() {
        return this.isDsp;
    }

    public boolean isRecode() {
        return this.isRecode;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setDsp(boolean isDsp) {
        this.isDsp = isDsp;
    }

    public void setRecode(boolean isRecode) {
        this.isRecode = isRecode;
    }
}
