// Stand-in for the video player kit's "buffering ended" event (com.bytedance.playerkit.player.event).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingEnd extends Event {

    public int bufferId;

    public InfoBufferingEnd() {
        super(3008);
    }
}
