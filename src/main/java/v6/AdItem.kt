package v6

import com.torbedor.app.vod.scene.api.VodItem

/**
 * An item of a video pager that plays (an episode, a feed play, a short video), as against the ad
 * pages between them. Its uid is the object's own, since parsers fill such items without running
 * their constructors.
 */
open class AdItem : VodItem {
    override val uid: String
        get() = javaClass.simpleName + "@" + System.identityHashCode(this)
}
