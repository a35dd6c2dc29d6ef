/*
 * Puts a banner ad into the bottom placeholder block's view. When the view is created, it asks the
 * ad proxy for a banner keyed by playType plus _banner, adds it at full width and loads it. It
 * destroys the banner when the block is destroyed.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.block

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.view.block.Block
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailViewModel
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.BottomPlaceBlock
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory

class BottomBannerAdBlock(val viewModel: ShortPlayDetailViewModel, private val playType: String) : Block() {

    private var adView: IAdView? = null

    override fun onViewCreated() {
        super.onViewCreated()
        // Any missing piece (activity, ad proxy, banner or placeholder) ends setup quietly, with
        // no banner.
        val activity = activity ?: (context as? android.app.Activity) ?: return
        val banner = ProxyFactory.createProxy(AdProxy::class.java)?.getAdView(playType + "_banner", activity) ?: return
        val place = getData(BottomPlaceBlock::class.java)?.view as? ViewGroup ?: return
        (banner as? View)?.let {
            place.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            adView = banner
            banner.loadAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.onDestroy()
        adView = null
    }
}
