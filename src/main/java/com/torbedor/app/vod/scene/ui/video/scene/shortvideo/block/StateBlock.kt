/*
 * Wraps a state view passed in from outside as a block and returns it unchanged, keeping its own
 * layout params.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torbedor.app.view.block.Block

class StateBlock(private val stateView: View) : Block() {

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View = stateView
}
