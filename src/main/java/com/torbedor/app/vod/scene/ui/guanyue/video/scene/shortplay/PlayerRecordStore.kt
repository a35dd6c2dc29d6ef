/*
 * Persists a single play record (timestamp, duration, start count) in private shared preferences.
 * Save overwrites the record and clear wipes it.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay

import android.content.Context
import com.torbedor.iReader.app.APP

object PlayerRecordStore {

    private const val PREFS = "short_play_record"

    /**
     * Looked up from the app context on each access, so the store needs no init call.
     */
    private val prefs get() = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun load(): PlayerRecordData? {
        val prefs = prefs
        // The timestamp key marks whether a record exists. Without it load returns null, and a
        // missing duration or count reads as zero.
        val timestamp = prefs.getString("timestamp", null) ?: return null
        return PlayerRecordData(timestamp, prefs.getLong("duration", 0), prefs.getInt("start_count", 0))
    }

    fun save(record: PlayerRecordData) {
        prefs.edit()
            .putString("timestamp", record.timestamp)
            .putLong("duration", record.duration)
            .putInt("start_count", record.startCount)
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
