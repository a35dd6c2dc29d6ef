/*
 * Routes ShortPlay events to open hooks that subclasses override. Collect clicks and
 * collect-status requests both answer on "ON_GET_ITEM_COLLECT_STATUS_RESULT" with whatever their
 * hook returns. By default the hooks return their input unchanged or do nothing, so the base class
 * changes no state.
 */
package com.torbedor.app.contentstore.view.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import model.ShortPlay

/**
 * 事件处理块，用于响应点击、收藏、获取收藏状态以及曝光事件
 */
open class EventBlock : Block() {
    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("ON_ITEM_CLICK", ShortPlay::class.java).subscribe({
            onItemClicked(
                it
            )
        })
        getObservable("ON_ITEM_COLLECT_CLICK", ShortPlay::class.java).subscribe(
            { putData("ON_GET_ITEM_COLLECT_STATUS_RESULT", handleCollectClick(it)) })
        getObservable("ON_GET_ITEM_COLLECT_STATUS", ShortPlay::class.java).subscribe(
            { putData("ON_GET_ITEM_COLLECT_STATUS_RESULT", handleCollectStatus(it)) })
        getObservable("ON_EXPOSURE_ITEM", ShortPlay::class.java).subscribe({
            onItemExposed(it)
        })
    }

    /**
     * The returned ShortPlay is posted as the collect result; returning the input unchanged
     * reports the status it arrived with.
     */
    open fun handleCollectClick(shortPlay: ShortPlay): ShortPlay {
        return shortPlay
    }

    open fun handleCollectStatus(shortPlay: ShortPlay): ShortPlay {
        return shortPlay
    }

    open fun onItemExposed(shortPlay: ShortPlay) {

    }

    open fun onItemClicked(shortPlay: ShortPlay) {

    }
}
