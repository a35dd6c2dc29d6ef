/*
 * Groups the detail page's contracts; PlayerEventListener extends the PlaybackEventListener
 * marker.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

interface ShortPlayDetailContract {

    interface PlayerEventListener : PlaybackEventHost.PlaybackEventListener
}
