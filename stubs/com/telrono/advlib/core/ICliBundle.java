// Stand-in for the telrono ad SDK's ad data bundle.
package com.telrono.advlib.core;

import android.os.Bundle;

public class ICliBundle {
    public Bundle tbundle = new Bundle();
    public int DataType;
    public int DataContent;
    public String title = "";
    public String content = "";
    public String img_extra_title = "";
    public String img_extra_desc = "";
    public String[] bmpurlarr;
    public int video_duration;
    public String onClickURL = "";
    public int img_width;
    public int img_height;
}
