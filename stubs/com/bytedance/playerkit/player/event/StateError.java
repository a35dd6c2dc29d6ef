// Stand-in for the video player kit's "player failed" event (com.bytedance.playerkit.player.event).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.player.PlayerException;
import com.bytedance.playerkit.utils.event.Event;

public class StateError extends Event {

    public PlayerException e;

    public StateError() {
        super(2009);
    }
}
