package com.torbedor.sls.util

import org.json.JSONObject

/**
 * Puts the value under key unless the object already has the key.
 */
fun putIfAbsent(json: JSONObject, key: String, value: Any?) {
    if (!json.has(key)) {
        json.put(key, value)
    }
}
