// Stand-in for the JD ad SDK's ad material: a title, a description and one image (a local file).
package com.jd.ad.sdk.core.an;

import java.util.ArrayList;
import java.util.List;

public class JadMaterialData {
    public String adTitle = "";
    public String adDescription = "";
    public List<String> adImages = new ArrayList<>();

    public JadMaterialData() {
        adImages.add("file:///android_asset/jd_ad.png");
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public List<String> getAdImages() {
        return adImages;
    }
}
