// Stand-in for the video player kit's preload strategy per page
// (com.bytedance.playerkit.player.volcengine.daishu.preload); nothing is fetched ahead here.
package com.bytedance.playerkit.player.volcengine.daishu.preload;

import android.content.Context;

import com.bytedance.playerkit.player.source.MediaSource;

import java.util.List;

public class DsStrategyManager {

    private static final DsStrategyManager INSTANCE = new DsStrategyManager();

    public static DsStrategyManager instance() {
        return INSTANCE;
    }

    public void enable(int type, int scene, Context context, String page) {
    }

    public void setStrategySources(List<MediaSource> sources, String tag, String page) {
    }

    public void changePlay(String mediaId, String page) {
    }

    public void updatePage(String page) {
    }

    public void clearAll(String page) {
    }
}
