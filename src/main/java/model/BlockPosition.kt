/*
 * Immutable wrapper holding a single integer position.
 */
package model

data class BlockPosition(val position: Int)
