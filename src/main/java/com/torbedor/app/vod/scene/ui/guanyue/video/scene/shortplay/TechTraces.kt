package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import com.torbedor.app.tech.trace.api.AbsTechTrace
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSessionHelper
import org.json.JSONObject

/** The technical measures of the short-play player, each reported with the session it belongs to. */
abstract class PlayerTrace(eventName: String) : AbsTechTrace(eventName) {

    override fun fill(json: JSONObject) {
        json.put("session_id", ShortVideoSessionHelper.instance.sessionId)
        values(json)
    }

    protected open fun values(json: JSONObject) {}
}

/** A video played to its end. */
class PlayEndTrace : PlayerTrace("short_play_end")

/** The player failed. */
class PlayErrorTrace(private val code: Int, private val message: String) : PlayerTrace("short_play_error") {
    override fun values(json: JSONObject) {
        json.put("error_code", code)
        json.put("error_msg", message)
    }
}

/** The player moved on to another video. */
class PlaySwitchTrace : PlayerTrace("short_play_switch")

/** How long the first frame took, how the video was reached and what was ready. */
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

/** Buffering started, and why. */
class BufferingStartTrace(private val bufferingType: String) : PlayerTrace("short_play_buffering_start") {
    override fun values(json: JSONObject) {
        json.put("buffering_type", bufferingType)
    }
}

/** Buffering ended after so many milliseconds. */
class BufferingEndTrace(private val stalledDuration: Long) : PlayerTrace("short_play_buffering_end") {
    override fun values(json: JSONObject) {
        json.put("duration", stalledDuration)
    }
}

/** A span of playing, in milliseconds. */
class PlayDurationTrace(private val duration: Long) : PlayerTrace("short_play_duration") {
    override fun values(json: JSONObject) {
        json.put("duration", duration)
    }
}

/** A span of watching, in milliseconds. */
class WatchDurationTrace(private val duration: Long) : PlayerTrace("short_play_watch_duration") {
    override fun values(json: JSONObject) {
        json.put("duration", duration)
    }
}

/** A day's record: how many videos were started and how long they played. */
class PlayRecordTrace(private val startCount: Int, private val duration: Long) : PlayerTrace("short_play_record") {
    override fun values(json: JSONObject) {
        json.put("start_count", startCount)
        json.put("duration", duration)
    }
}
