package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import com.torbedor.iReader.adThird.ThirdPartyTracker
import org.json.JSONObject

/** Where the play page's playback events are reported to. */
interface PlaybackEventHost {

    /** A page whose playback is reported. */
    interface PlaybackEventListener

    fun report(event: String, params: JSONObject) {
        ThirdPartyTracker.trackEvent(event, params)
    }
}
