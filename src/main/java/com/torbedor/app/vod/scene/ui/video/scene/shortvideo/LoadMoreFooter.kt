/*
 * A load-more footer for the refresh layout that shows one line of text: a loading text while
 * loading, and a no-more text once the layout reports that no more data exists.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.torbedor.iReader.tools.Util

class LoadMoreFooter(context: Context) : SimpleComponent(context, null, 0), RefreshFooter {

    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#FF999999"))
        textSize = 12f
    }

    private var noMoreData = false

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(48)))
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Once no-more is set, loading states leave the no-more text in place.
        if (!noMoreData && (newState == RefreshState.Loading || newState == RefreshState.LoadReleased)) {
            textView.text = "正在加载…"
        }
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        textView.text = if (noMoreData) "没有更多了" else ""
        // Returning true tells the layout that this footer handles the no-more state itself.
        return true
    }
}
