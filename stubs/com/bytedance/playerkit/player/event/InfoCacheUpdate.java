// Stand-in for the video player kit's "cache grew" event (com.bytedance.playerkit.player.event).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoCacheUpdate extends Event {

    public long cachedBytes;

    public InfoCacheUpdate() {
        super(3016);
    }
}
