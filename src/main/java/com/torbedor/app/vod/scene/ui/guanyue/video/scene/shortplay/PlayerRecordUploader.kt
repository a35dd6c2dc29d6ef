/*
 * Sends a play record's duration and start count, with the current date, to the play-record
 * endpoint in a coroutine whose result is not awaited.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import com.torbedor.iReader.tools.DATE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PlayerRecordUploader {

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope, so later uploads still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun upload(record: PlayerRecordData) {
        // The date is taken when upload is called, not when the request runs.
        val date = DATE.getFixedDateYMD()
        scope.launch {
            httpGeneric<String>("${http().getHostPath()}/bookstore/short_play/play_record") {
                querys(mapOf("date" to date, "duration" to record.duration, "start_count" to record.startCount))
                appendSignParams()
            }
        }
    }
}
