/*
 * Defines an event type on the player kit's Event base with the fixed code 100001.
 */
package event

import com.bytedance.playerkit.utils.event.Event

class PlaybackStartEvent : Event(100001)
