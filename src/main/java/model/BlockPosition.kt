package model

/** Where a cell sits in its list, as a white-board value. */
data class BlockPosition(val position: Int)
