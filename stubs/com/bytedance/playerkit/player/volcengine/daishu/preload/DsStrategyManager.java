// Stand-in for the video player kit's preload strategy per page
// (com.bytedance.playerkit.player.volcengine.daishu.preload): it keeps, for each page, whether
// preloading is on, the sources to preload and the one playing; nothing is fetched ahead here.
package com.bytedance.playerkit.player.volcengine.daishu.preload;

import android.content.Context;

import com.bytedance.playerkit.player.source.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DsStrategyManager {

    private static final DsStrategyManager INSTANCE = new DsStrategyManager();

    private final Map<String, List<MediaSource>> mSources = new HashMap<>();
    private final Map<String, String> mPlaying = new HashMap<>();

    public static DsStrategyManager instance() {
        return INSTANCE;
    }

    public void enable(int type, int scene, Context context, String page) {
        if (!mSources.containsKey(page)) {
            mSources.put(page, new ArrayList<>());
        }
    }

    public void setStrategySources(List<MediaSource> sources, String tag, String page) {
        mSources.put(page, new ArrayList<>(sources));
    }

    public void changePlay(String mediaId, String page) {
        mPlaying.put(page, mediaId);
    }

    public void updatePage(String page) {
        mPlaying.remove(page);
    }

    public void clearAll(String page) {
        mSources.remove(page);
        mPlaying.remove(page);
    }
}
