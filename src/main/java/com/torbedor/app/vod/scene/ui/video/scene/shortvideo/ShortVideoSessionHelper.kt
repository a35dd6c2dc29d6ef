/*
 * Holds one app-wide random session id; reset replaces it, so traces written afterwards carry a
 * new id.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import java.util.UUID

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
