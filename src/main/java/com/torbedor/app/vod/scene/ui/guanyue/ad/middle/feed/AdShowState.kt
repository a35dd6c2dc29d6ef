/*
 * Feed item wrapping an ad view. Its uid comes from the view's identity, so states over the same
 * view count as one item.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.view.View
import com.torbedor.app.vod.scene.api.VodItem

class AdShowState(val view: View, var exposed: Boolean = false, val rewardVideo: Boolean = false) : VodItem {

    var playId: Int = 0

    var chapterIndex: Float = 0f

    override val uid: String = "ad_" + System.identityHashCode(view)
}
