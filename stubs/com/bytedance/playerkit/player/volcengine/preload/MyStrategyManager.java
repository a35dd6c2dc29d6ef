// Stand-in for the video player kit's pre-render strategy (com.bytedance.playerkit.player.volcengine.preload):
// it keeps the sources to render ahead and which of them were rendered (none here, as there is no
// decoder).
package com.bytedance.playerkit.player.volcengine.preload;

import com.bytedance.playerkit.player.source.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStrategyManager {

    private static final MyStrategyManager INSTANCE = new MyStrategyManager();
    private static int sRenderCount;
    private static boolean sRenderPrevious;

    public final Map<String, Boolean> renderSuccess = new HashMap<>();
    private final List<MediaSource> mSources = new ArrayList<>();

    public static MyStrategyManager instance() {
        return INSTANCE;
    }

    public static void setRenderCount(int count) {
        sRenderCount = count;
    }

    public static void setRenderPrevious(boolean previous) {
        sRenderPrevious = previous;
    }

    public void setStrategySources(List<MediaSource> sources) {
        mSources.clear();
        mSources.addAll(sources);
    }
}
