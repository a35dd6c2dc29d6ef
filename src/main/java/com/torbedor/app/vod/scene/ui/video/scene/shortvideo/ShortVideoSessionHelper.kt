package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import java.util.UUID

/** The id of the short-video session under way; a new play page starts a new session. */
class ShortVideoSessionHelper private constructor() {

    var sessionId: String = UUID.randomUUID().toString()
        private set

    fun reset() {
        sessionId = UUID.randomUUID().toString()
    }

    companion object {
        val instance = ShortVideoSessionHelper()
    }
}
