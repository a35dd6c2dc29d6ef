/*
 * Watches system volume-change broadcasts and reports the new music-stream volume to one listener.
 * register() creates a receiver that holds only a weak reference back to the observer, and
 * registers it on the stored context. On each matching broadcast, the receiver reads the current
 * volume through the observer and passes it on when it is not negative. unregister() removes the
 * receiver and drops the listener.
 */
package com.alimm.tanx.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import util.ToastUtil;

import java.lang.ref.WeakReference;

public class VolumeChangeObserver implements ToastUtil {
    public static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    public VolumeChangeReceiver receiver;
    public VolumeChangeListener listener;
    public boolean registered = false;
    public Context context;
    public AudioManager audioManager;

    public VolumeChangeObserver(Context context) {
        super();
        this.context = context;
        if (audioManager == null) {
            // Looks up the system audio service; if it is null, both volume getters fall back to
            // their default values.
            audioManager = (AudioManager) context.getSystemService("audio");
        }
    }

    public int getCurrentVolume() {
        // Stream 3 is the music stream, the same one the receiver filters on. The -1 returned
        // without an AudioManager makes the receiver skip the callback.
        return audioManager !=null ? audioManager.getStreamVolume(3) : -1;
    }

    public int getMaxVolume() {
        return audioManager != null ? audioManager.getStreamMaxVolume(3) : 15;
    }

    public VolumeChangeListener getListener() {
        return listener;
    }

    /**
     * Call once per unregister(). Each call replaces the receiver field, and unregister() removes
     * only the receiver currently stored.
     */
    public void register() {
        receiver = new VolumeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_VOLUME_CHANGED);
        context.registerReceiver(receiver, intentFilter);
        registered = true;
    }

    public void setListener(VolumeChangeListener volumeChangeListener) {
        listener = volumeChangeListener;
    }

    public void unregister() {
        if (registered) {
            // Exceptions from unregisterReceiver are printed and swallowed; the flag then stays
            // true and the listener is kept.
            try {
                context.unregisterReceiver(receiver);
                listener = null;
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class VolumeChangeReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the registered receiver does not keep the observer alive; once the
         * observer is collected, broadcasts are ignored.
         */
        public WeakReference<VolumeChangeObserver> observerRef;

        public VolumeChangeReceiver(VolumeChangeObserver volumeChangeObserver) {
            super();
            observerRef = new WeakReference<>(volumeChangeObserver);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other streams, or with no stream extra (read as -1), are skipped.
            if (ACTION_VOLUME_CHANGED.equals(intent.getAction()) && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                VolumeChangeObserver observer = observerRef.get();
                if (observer != null) {
                    VolumeChangeListener volumeListener = observer.getListener();
                    if (volumeListener != null) {
                        int volume = observer.getCurrentVolume();
                        if (volume >= 0) {
                            volumeListener.onVolumeChanged(volume);
                        }
                    }
                }
            }
        }
    }

    public static interface VolumeChangeListener {
        void onVolumeChanged(int i);
    }
}
