/*
 * Turns system media broadcasts into the app's own broadcasts, sent with context.sendBroadcast.
 * Headphones being unplugged (audio becoming noisy) become ACTION_UNPLUGED. Media key releases
 * become play, next or previous. Any other action or key sends nothing.
 */
package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

    public static final String ACTION_PLAY = "com.torbedor.iReader.mediabutton.playmedia";
    public static final String ACTION_NEXT = "com.torbedor.iReader.mediabutton.nextmedia";
    public static final String ACTION_PREV = "com.torbedor.iReader.mediabutton.prevmedia";
    public static final String ACTION_UNPLUGED = "com.torbedor.iReader.mediabutton.unpluged";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String out = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            out = ACTION_UNPLUGED;
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key release is acted on, so one press, which delivers both a down and an up
            // event, sends one broadcast rather than two. A missing key event is ignored.
            if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            switch (event.getKeyCode()) {
                // Headset hook, play/pause, play and pause all map to the same ACTION_PLAY, so
                // whoever receives it cannot tell them apart.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    out = ACTION_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    out = ACTION_NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    out = ACTION_PREV;
                    break;
                default:
                    break;
            }
        }
        if (out != null) {
            context.sendBroadcast(new Intent(out));
        }
    }
}
