// Stand-in for the video player kit's playback controller (com.bytedance.playerkit.player.playback):
// it binds one VideoView at a time and plays its source through a Player, telling its listeners
// the player's events: 10002 the source changed, 2004 started, 3004 first frame shown, 2005
// paused, 2007 released (how far it got is kept in ProgressRecorder under the media id).
package com.bytedance.playerkit.player.playback;

import android.os.Looper;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.utils.ProgressRecorder;
import com.bytedance.playerkit.utils.event.Dispatcher;
import com.bytedance.playerkit.utils.event.Event;

public class PlaybackController {

    private final Dispatcher mDispatcher = new Dispatcher(Looper.getMainLooper());
    private VideoView mVideoView;
    private Player mPlayer;

    public void addPlaybackListener(Dispatcher.EventListener listener) {
        mDispatcher.addEventListener(listener);
    }

    public VideoView videoView() {
        return mVideoView;
    }

    public Player player() {
        return mPlayer;
    }

    public void bind(VideoView videoView) {
        if (mVideoView == videoView) {
            return;
        }
        if (mVideoView != null) {
            mVideoView.setController(null);
        }
        mVideoView = videoView;
        if (videoView != null) {
            videoView.setController(this);
        }
    }

    public void startPlayback() {
        MediaSource source = mVideoView == null ? null : mVideoView.getDataSource();
        if (source == null) {
            return;
        }
        if (mPlayer == null || mPlayer.getDataSource() != source) {
            stopPlayback();
            mPlayer = new Player(source);
            send(10002);
        }
        boolean firstFrame = mPlayer.start();
        send(2004);
        if (firstFrame) {
            send(3004);
        }
    }

    public void pausePlayback() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            record();
            send(2005);
        }
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            record();
            send(2007);
            mPlayer = null;
        }
    }

    private void record() {
        ProgressRecorder.recordProgress(mPlayer.getDataSource().getMediaId(), mPlayer.getCurrentPosition());
    }

    private void send(int code) {
        Event event = mDispatcher.obtain(Event.class, mPlayer);
        event.setCode(code);
        event.dispatch();
    }
}
