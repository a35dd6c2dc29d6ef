/*
 * The uid is built from the runtime class name plus the identity hash, so it follows object
 * identity rather than the ad's content.
 */
package v6

import com.torbedor.app.vod.scene.api.VodItem

open class AdItem : VodItem {
    override val uid: String
        get() = javaClass.simpleName + "@" + System.identityHashCode(this)
}
