// Stand-in for the video player kit's video view (com.bytedance.playerkit.player.playback): the
// surface a source plays on (a plain frame here, as there is no decoder) and the source bound to it.
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;

public class VideoView extends FrameLayout {

    private MediaSource mDataSource;
    private PlaybackController mController;

    public VideoView(Context context) {
        super(context);
    }

    public MediaSource getDataSource() {
        return mDataSource;
    }

    public void bindDataSource(MediaSource source) {
        mDataSource = source;
    }

    public PlaybackController controller() {
        return mController;
    }

    void setController(PlaybackController controller) {
        mController = controller;
    }

    public Player player() {
        return mController == null || mController.videoView() != this ? null : mController.player();
    }

    public void stopPlayback() {
        if (mController != null && mController.videoView() == this) {
            mController.stopPlayback();
        }
    }
}
