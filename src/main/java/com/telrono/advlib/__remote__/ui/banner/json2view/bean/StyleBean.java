/*
 * Holds the common style description: id, JSON body, type, interaction type and minimum SDK
 * version. Every field is public and also has a plain getter and setter, so subclasses such as
 * JsonStyleBean assign the fields directly in their constructors.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.bean;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class StyleBean extends JSONBeanFrm {
    public String interaction_type;
    /**
     * A boxed Double, so it stays null until it is set, and callers unboxing it must handle that.
     */
    public Double minSdkVersion;
    public String styleId;
    public String styleJson;
    public String type;

    public String getInteraction_type() {
        return this.interaction_type;
    }

    public Double getMinSdkVersion() {
        return this.minSdkVersion;
    }

    public String getStyleId() {
        return this.styleId;
    }

    public String getStyleJson() {
        return this.styleJson;
    }

    public String getType() {
        return this.type;
    }

    public void setInteraction_type(String interaction_type) {
        this.interaction_type = interaction_type;
    }

    public void setMinSdkVersion(Double minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }

    public void setType(String type) {
        this.type = type;
    }
}
