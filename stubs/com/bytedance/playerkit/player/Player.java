// Stand-in for the video player kit's player (com.bytedance.playerkit.player): the device's video
// decoder is not here, so it plays nothing; it keeps the state a player goes through (started,
// paused, released) and how far it got (the time it spent playing), for the page that drives it.
package com.bytedance.playerkit.player;

import android.os.SystemClock;

import com.bytedance.playerkit.player.source.MediaSource;

public class Player {

    private final MediaSource mSource;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mReleased;
    private boolean mRendered;
    private long mPosition;
    private long mStartedAt;

    public Player(MediaSource source) {
        mSource = source;
    }

    public MediaSource getDataSource() {
        return mSource;
    }

    public boolean start() {
        if (!mPlaying) {
            mPlaying = true;
            mPaused = false;
            mStartedAt = SystemClock.uptimeMillis();
        }
        boolean first = !mRendered;
        mRendered = true;
        return first;
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
            mPaused = true;
        }
    }

    public void release() {
        pause();
        mReleased = true;
        mPaused = false;
    }

    public long getCurrentPosition() {
        return mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isLooping() {
        return false;
    }

    public boolean isCompleted() {
        return false;
    }

    public boolean isInPlaybackState() {
        return !mReleased && (mPlaying || mPaused);
    }
}
