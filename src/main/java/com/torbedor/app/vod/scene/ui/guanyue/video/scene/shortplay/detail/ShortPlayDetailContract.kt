package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

/** What the short-play page and its view model agree on. */
interface ShortPlayDetailContract {

    /** The page that plays the episodes and has its playback reported. */
    interface PlayerEventListener : PlaybackEventHost.PlaybackEventListener
}
