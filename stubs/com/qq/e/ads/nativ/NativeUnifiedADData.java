// Stand-in for the Tencent GDT ad SDK's feed ad data.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();
}
