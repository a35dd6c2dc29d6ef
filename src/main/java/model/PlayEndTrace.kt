/*
 * Immutable wrapper around one trace string, listed inside ShortPlay.
 */
package model

data class PlayEndTrace(val trace: String)
