/*
 * Builds page-level report events for the short-play detail page and sends them through the host.
 * Setters fill in context fields that every event carries. trackInit restarts the stay timer, and
 * reportExit reports the time elapsed since then.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail

import org.json.JSONObject

class ShortPlayTouFangReporter(private val host: PlaybackEventHost) {

    private var from = ""
    private var dramaId = 0
    private var playId = 0
    private var playName = ""
    private var episodeOrder = 0
    private var episodeId = 0
    /**
     * Set at construction, so stay_time is measured from creation if trackInit is never called.
     */
    private var enterTime = System.currentTimeMillis()

    fun setFrom(from: String) {
        this.from = from
    }

    fun setDramaId(dramaId: Int) {
        this.dramaId = dramaId
    }

    fun setPlayId(playId: Int) {
        this.playId = playId
    }

    fun setPlayName(playName: String) {
        this.playName = playName
    }

    fun setEpisodeOrder(order: Int) {
        this.episodeOrder = order
    }

    fun setEpisodeId(episodeId: Int) {
        this.episodeId = episodeId
    }

    fun trackInit(success: Boolean, reason: String) {
        enterTime = System.currentTimeMillis()
        report("short_play_page_init", success, reason)
    }

    fun trackLoadResult(success: Boolean, reason: String) {
        report("short_play_page_load", success, reason)
    }

    fun trackPlayState(success: Boolean, reason: String) {
        report("short_play_page_play", success, reason)
    }

    fun reportResult(success: Boolean, reason: String) {
        report("short_play_page_result", success, reason)
    }

    fun reportExit() {
        val json = params()
        // Milliseconds since the last trackInit or since construction.
        json.put("stay_time", System.currentTimeMillis() - enterTime)
        host.report("short_play_page_exit", json)
    }

    /**
     * Shared shape of the result events: the context fields plus success and reason.
     */
    private fun report(event: String, success: Boolean, reason: String) {
        val json = params()
        json.put("success", success)
        json.put("reason", reason)
        host.report(event, json)
    }

    /**
     * A fresh object per event, so fields added for one report don't carry into the next. Values
     * are read at report time, so setters must run before the report they should affect.
     */
    private fun params(): JSONObject {
        return JSONObject()
            .put("from", from)
            .put("drama_id", dramaId)
            .put("duanju_id", playId)
            .put("duanju_name", playName)
            .put("juji_order", episodeOrder)
            .put("juji_id", episodeId)
    }
}
