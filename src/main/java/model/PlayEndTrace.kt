package model

/** An address that is told when a play of the short play ends. */
data class PlayEndTrace(val trace: String)
