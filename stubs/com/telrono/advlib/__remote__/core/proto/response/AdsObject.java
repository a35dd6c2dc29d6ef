// Stand-in for the telrono ad SDK's ad response object: one ad, its native material and search
// id.
package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

public class AdsObject extends JSONBeanFrm {
    public NativeMaterial native_material;
    public String search_id = "";
    public int ad_type;
    public String ad_logo_url = "";

    public NativeMaterial getNativeMaterial() {
        return native_material;
    }

    public int getAdType() {
        return ad_type;
    }

    public String getAdLogoUrl() {
        return ad_logo_url;
    }

    public String getLogoUrl() {
        return native_material == null ? "" : native_material.logo_url;
    }

    public String getSourceMark() {
        return native_material == null ? "" : native_material.source_mark;
    }

    public String getBtnText() {
        return native_material == null ? "" : native_material.btn_text;
    }

    public int getVideoDuration() {
        return native_material == null ? 0 : native_material.duration;
    }

    public int getInteractionType() {
        return native_material == null ? 0 : native_material.interaction_type;
    }
}
