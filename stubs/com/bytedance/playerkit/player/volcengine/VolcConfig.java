// Stand-in for the video player kit's decoder settings of a source (com.bytedance.playerkit.player.volcengine).
package com.bytedance.playerkit.player.volcengine;

public class VolcConfig {
    public int codecStrategyType;
    public int playerDecoderType;
    public int sourceEncodeType;
}
