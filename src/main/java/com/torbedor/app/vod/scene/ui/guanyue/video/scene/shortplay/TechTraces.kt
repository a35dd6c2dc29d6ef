/*
 * Technical trace events for short-play playback. Each subclass fixes an event name.
 * PlayerTrace.fill writes the current ShortVideoSessionHelper session id before the subclass's own
 * fields, so all events traced within one session share a session_id.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import com.torbedor.app.tech.trace.api.AbsTechTrace
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSessionHelper
import org.json.JSONObject

abstract class PlayerTrace(eventName: String) : AbsTechTrace(eventName) {

    /**
     * The session id is written first, then values adds the event's own fields. A subclass that
     * wrote session_id would overwrite it.
     */
    override fun fill(json: JSONObject) {
        json.put("session_id", ShortVideoSessionHelper.instance.sessionId)
        values(json)
    }

    /**
     * Empty by default, so events such as PlayEndTrace and PlaySwitchTrace carry only the session
     * id.
     */
    protected open fun values(json: JSONObject) {}
}

class PlayEndTrace : PlayerTrace("short_play_end")

class PlayErrorTrace(private val code: Int, private val message: String) : PlayerTrace("short_play_error") {
    override fun values(json: JSONObject) {
        json.put("error_code", code)
        json.put("error_msg", message)
    }
}

class PlaySwitchTrace : PlayerTrace("short_play_switch")

/**
 * First-frame event: type, time and status are recorded as given, with no unit conversion here.
 */
class FirstFrameTrace(
    private val firstFrameType: String,
    private val firstFrameTime: Long,
    private val firstFrameStatus: String
) : PlayerTrace("short_play_first_frame") {
    override fun values(json: JSONObject) {
        json.put("type", firstFrameType)
        json.put("time", firstFrameTime)
        json.put("status", firstFrameStatus)
    }
}

class BufferingStartTrace(private val bufferingType: String) : PlayerTrace("short_play_buffering_start") {
    override fun values(json: JSONObject) {
        json.put("buffering_type", bufferingType)
    }
}

/**
 * The stall length goes under the key duration, the same key that the duration traces use.
 */
class BufferingEndTrace(private val stalledDuration: Long) : PlayerTrace("short_play_buffering_end") {
    override fun values(json: JSONObject) {
        json.put("duration", stalledDuration)
    }
}

class PlayDurationTrace(private val duration: Long) : PlayerTrace("short_play_duration") {
    override fun values(json: JSONObject) {
        json.put("duration", duration)
    }
}

class WatchDurationTrace(private val duration: Long) : PlayerTrace("short_play_watch_duration") {
    override fun values(json: JSONObject) {
        json.put("duration", duration)
    }
}

/**
 * Carries the same two figures a stored play record holds: start count and duration.
 */
class PlayRecordTrace(private val startCount: Int, private val duration: Long) : PlayerTrace("short_play_record") {
    override fun values(json: JSONObject) {
        json.put("start_count", startCount)
        json.put("duration", duration)
    }
}
