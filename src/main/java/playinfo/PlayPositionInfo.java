package playinfo;

import android.os.Bundle;

/**
 * 听书插件报来的播放进度（毫秒）
 */
public class PlayPositionInfo {

    public int position;
    public int duration;

    public PlayPositionInfo(Bundle info) {
        if (info != null) {
            position = info.getInt("position");
            duration = info.getInt("duration");
        }
    }
}
