// Stand-in for the video player kit's progress store (com.bytedance.playerkit.player.utils): how
// far each media was played, by its key.
package com.bytedance.playerkit.player.utils;

import java.util.HashMap;
import java.util.Map;

public final class ProgressRecorder {

    private static final Map<String, Long> PROGRESS = new HashMap<>();

    private ProgressRecorder() {
    }

    public static synchronized void recordProgress(String key, long progress) {
        PROGRESS.put(key, progress);
    }

    public static synchronized long getProgress(String key) {
        Long progress = PROGRESS.get(key);
        return progress == null ? 0L : progress;
    }
}
