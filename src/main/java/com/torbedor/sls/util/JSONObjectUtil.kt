/*
 * Adds a value to a JSONObject only when the key is not already present.
 */
package com.torbedor.sls.util

import org.json.JSONObject

fun putIfAbsent(json: JSONObject, key: String, value: Any?) {
    if (!json.has(key)) {
        json.put(key, value)
    }
}
