package com.torbedor.app.tech.trace.api

import com.torbedor.iReader.adThird.ThirdPartyTracker
import org.json.JSONObject

/** A technical measure (a time, a state) reported as one event with its values. */
abstract class AbsTechTrace(private val eventName: String) {

    protected abstract fun fill(json: JSONObject)

    fun report() {
        val json = JSONObject()
        fill(json)
        ThirdPartyTracker.trackEvent(eventName, json)
    }
}
