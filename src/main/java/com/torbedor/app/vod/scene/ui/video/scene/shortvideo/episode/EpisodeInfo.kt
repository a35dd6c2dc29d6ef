package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

/** The episode playing: its play, its place in the play and whether the user follows/likes it. */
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
