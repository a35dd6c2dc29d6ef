/*
 * Sends a URL-encoded form body synchronously and parses the answer as a JSON object.
 */
package com.torbedor.iReader.user

import com.torbedor.net.HttpChannel
import org.json.JSONObject
import java.net.URLEncoder

fun yueOpenRequestParesJsonSync(url: String?, params: Map<String, String>): JSONObject {
    // A null url throws IllegalArgumentException with the message "no url".
    requireNotNull(url) { "no url" }
    // Each key and value is encoded separately. For example, key "a b" with value "1&2" becomes
    // "a+b=1%262".
    val body = params.entries.joinToString("&") {
        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
    }
    // A null answer throws IllegalStateException; an answer that is not a JSON object makes the
    // JSONObject constructor throw.
    val answer = HttpChannel().getUrlStringSync(url, body.toByteArray(Charsets.UTF_8))
        ?: throw IllegalStateException("no answer from $url")
    return JSONObject(answer)
}
