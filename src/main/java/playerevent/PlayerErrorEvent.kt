/*
 * A player event with code 100002 that carries an error message, empty until setMessage is called.
 */
package playerevent

import com.bytedance.playerkit.utils.event.Event

class PlayerErrorEvent : Event(100002) {

    private var message: String = ""

    fun setMessage(message: String) {
        this.message = message
    }

    fun message(): String = message
}
