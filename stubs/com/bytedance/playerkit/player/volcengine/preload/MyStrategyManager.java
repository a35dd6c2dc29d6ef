// Stand-in for the video player kit's pre-render strategy (com.bytedance.playerkit.player.volcengine.preload):
// it keeps which sources were rendered (none here, as there is no decoder).
package com.bytedance.playerkit.player.volcengine.preload;

import com.bytedance.playerkit.player.source.MediaSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStrategyManager {

    private static final MyStrategyManager INSTANCE = new MyStrategyManager();

    public final Map<String, Boolean> renderSuccess = new HashMap<>();

    public static MyStrategyManager instance() {
        return INSTANCE;
    }

    public static void setRenderCount(int count) {
    }

    public static void setRenderPrevious(boolean previous) {
    }

    public void setStrategySources(List<MediaSource> sources) {
    }
}
