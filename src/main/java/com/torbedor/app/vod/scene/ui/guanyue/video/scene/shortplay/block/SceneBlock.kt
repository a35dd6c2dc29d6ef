/*
 * Once the block's view exists, forwards each selected page position from the onPage_selected
 * channel to the detail view model's onLoadBefore.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.annotation.SuppressLint
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailViewModel

class SceneBlock(val feedFragment: ShortPlayDetailFragment, val viewModel: ShortPlayDetailViewModel) : Block() {

    @SuppressLint("CheckResult")
    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("onPage_selected", Int::class.java).subscribe {
            viewModel.onLoadBefore(it)
        }
    }
}
