package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.view.View
import com.torbedor.app.vod.scene.api.VodItem

/**
 * An ad page between the episodes of the play page: the ad's view, whether it was seen, whether it
 * is a reward video, and where it goes (the play and the order just before that of the episode it
 * precedes, e.g. 4.5 before episode 5).
 */
class AdShowState(val view: View, var exposed: Boolean = false, val rewardVideo: Boolean = false) : VodItem {

    var playId: Int = 0

    var chapterIndex: Float = 0f

    override val uid: String = "ad_" + System.identityHashCode(view)
}
