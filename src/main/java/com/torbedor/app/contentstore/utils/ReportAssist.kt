/*
 * Reports each list item, or each cell of a list nested inside an item, to the listener the first
 * time it is visible while resumed. onResume clears what was reported and registers scroll and
 * layout listeners, and onPause removes them. Checks run when scrolling goes idle, on every layout
 * change of the list, and once posted after resume. Each exposure is keyed by outer adapter
 * position and inner position, so a key is reported at most once until the next onResume.
 */
package com.torbedor.app.contentstore.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ReportAssist(private val recyclerView: RecyclerView, private val listener: ExposureListener) {

    interface ExposureListener {
        fun onExposure(view: View, position: Int, childPosition: Int, isViewInWindow: Boolean)
    }

    /**
     * Keys have the form "position:childPosition", e.g. "3:-1" for a plain item at position 3 or
     * "3:2" for the cell at inner position 2 inside it.
     */
    private val reported = HashSet<String>()

    private var resumed = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                check()
            }
        }
    }

    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> check() }

    fun onResume() {
        resumed = true
        // Because the set is cleared here, items seen before a pause are reported again after the
        // next resume.
        reported.clear()
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnLayoutChangeListener(layoutListener)
        // Posted, so the first check runs on a later main-thread pass and not inside onResume
        // itself.
        recyclerView.post { check() }
    }

    fun onPause() {
        resumed = false
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnLayoutChangeListener(layoutListener)
    }

    private fun check() {
        // A check posted from onResume can still run after onPause; this guard drops it.
        if (!resumed) {
            return
        }
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            // Children being removed or not yet bound have no adapter position and are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            // Only the first nested RecyclerView found depth-first is used; when one exists, only
            // its cells are reported and the item itself is not.
            val inner = findInnerList(child)
            if (inner == null) {
                // -1 marks an item that has no nested list.
                report(child, position, -1)
            } else {
                for (j in 0 until inner.childCount) {
                    val cell = inner.getChildAt(j)
                    val childPosition = inner.getChildAdapterPosition(cell)
                    if (childPosition != RecyclerView.NO_POSITION) {
                        report(cell, position, childPosition)
                    }
                }
            }
        }
    }

    private fun report(view: View, position: Int, childPosition: Int) {
        // A view counts as exposed only when it and its ancestors are visible and some part of it
        // lies in the window, so isViewInWindow is true whenever the listener fires.
        val inWindow = view.isShown && view.getGlobalVisibleRect(Rect())
        if (inWindow && reported.add("$position:$childPosition")) {
            listener.onExposure(view, position, childPosition, true)
        }
    }

    private fun findInnerList(view: View): RecyclerView? {
        // A RecyclerView passed in, including the item view itself, is returned at once, and
        // nothing inside it is searched.
        if (view is RecyclerView) {
            return view
        }
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                findInnerList(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
