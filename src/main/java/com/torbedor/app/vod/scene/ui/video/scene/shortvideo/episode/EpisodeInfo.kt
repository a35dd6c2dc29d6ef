/*
 * Holds one episode's identity, position, total count and collected and liked flags as an
 * immutable value.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

data class EpisodeInfo(
    val playId: Int,
    val episodeId: Int,
    val order: Int,
    val playName: String,
    val totalCount: Int,
    val collected: Boolean,
    val liked: Boolean
) {
    fun playId(): Int = playId
}
