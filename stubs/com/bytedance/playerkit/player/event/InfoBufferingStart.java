// Stand-in for the video player kit's "buffering started" event (com.bytedance.playerkit.player.event).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingStart extends Event {

    public int bufferingType;
    public int bufferId;

    public InfoBufferingStart() {
        super(3007);
    }

    public static String mapBufferingType(int type) {
        switch (type) {
            case 0:
                return "start";
            case 1:
                return "seek";
            case 2:
                return "playing";
            default:
                return "unknown";
        }
    }
}
