/*
 * Routes click-event strings and play-time reports published by other blocks to overridable hook
 * methods. Each hook is empty here, so a subclass decides what each event does.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import org.json.JSONObject

open class DemoClickBlock : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("click_event", String::class.java).subscribe {
            // Strings that match no branch are dropped silently, so each name must match its
            // publisher exactly, e.g. data_invalid from the data check and like from the like
            // button.
            when (it) {
                "back" -> backClick()
                "collect" -> collectClick()
                "dialog_cancel_collect" -> dialogCancelCollectClick()
                "collect_dialog_dismiss" -> collectDialogDismissClick()
                "like" -> likeClick()
                "menu" -> menuClick()
                "single_tap" -> singleTap()
                "seek" -> seekClick()
                "immerse" -> immerseClick()
                "data_invalid" -> itemDataInvalid()
            }
        }
        // Play-time data arrives as a JSON object on its own key, separate from the click-event
        // strings.
        getObservable("play_time", JSONObject::class.java).subscribe { trackPlayTime(it) }
    }

    open fun backClick() {}

    open fun collectClick() {}

    open fun dialogCancelCollectClick() {}

    open fun collectDialogDismissClick() {}

    open fun likeClick() {}

    open fun menuClick() {}

    open fun singleTap() {}

    open fun seekClick() {}

    open fun immerseClick() {}

    open fun trackPlayTime(json: JSONObject?) {}

    open fun itemDataInvalid() {}
}
