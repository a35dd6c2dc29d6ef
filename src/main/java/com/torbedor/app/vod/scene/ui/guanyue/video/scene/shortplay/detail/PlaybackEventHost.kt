/*
 * Lets a host report playback events. The default report passes the event name and JSON params to
 * ThirdPartyTracker.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import com.torbedor.iReader.adThird.ThirdPartyTracker
import org.json.JSONObject

interface PlaybackEventHost {

    interface PlaybackEventListener

    fun report(event: String, params: JSONObject) {
        ThirdPartyTracker.trackEvent(event, params)
    }
}
