/*
 * Makes the view of the shared PlayerInfoBlock visible on each view-holder bind; if no such block
 * is shared, nothing happens.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.annotation.SuppressLint
import android.view.View
import com.torbedor.app.view.block.Block

class LazyUIBlock : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            getData(PlayerInfoBlock::class.java)?.view?.visibility = View.VISIBLE
        }
    }
}
