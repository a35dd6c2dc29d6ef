package event

import com.bytedance.playerkit.utils.event.Event

/** A short-video page is about to start the player on its current item. */
class PlaybackStartEvent : Event(100001)
