/*
 * Base for tracked events: report builds a fresh JSON object, lets the subclass fill it, and sends
 * it under the event name given at construction.
 */
package com.torbedor.app.tech.trace.api

import com.torbedor.iReader.adThird.ThirdPartyTracker
import org.json.JSONObject

abstract class AbsTechTrace(private val eventName: String) {

    protected abstract fun fill(json: JSONObject)

    fun report() {
        val json = JSONObject()
        fill(json)
        ThirdPartyTracker.trackEvent(eventName, json)
    }
}
