/*
 * Default suspend calls that send a play id to the short-play collect add and remove endpoints,
 * with signing parameters appended. The response string is not returned to the caller.
 */
package m6

import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric

interface BufferingEndTrace {

    suspend fun reportCollectAddRequest(id: String) {
        httpGeneric<String>("${http().getHostPath()}/bookstore/short_play/collect/add") {
            querys(mapOf("play_id" to id))
            appendSignParams()
        }
    }

    suspend fun reportCollectRemoveRequest(id: String) {
        httpGeneric<String>("${http().getHostPath()}/bookstore/short_play/collect/remove") {
            querys(mapOf("play_id" to id))
            appendSignParams()
        }
    }
}
