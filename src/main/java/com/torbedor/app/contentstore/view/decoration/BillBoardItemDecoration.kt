/*
 * Spaces the items of a grid with spanCount columns so each column loses the same width, putting
 * horizontal gaps only between columns and a vertical gap above every row except the first.
 */
package com.torbedor.app.contentstore.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BillBoardItemDecoration(
    private val spanCount: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Assumes each item takes one span and that rows fill left to right from position 0.
        val column = position % spanCount
        // With spanCount 3 and spacing 30, columns get left/right of 0/20, 10/10 and 20/0: each
        // column gives up 20 in total and each gap between neighbours is 30.
        outRect.left = column * horizontalSpacing / spanCount
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
        // Positions below spanCount form the first row.
        outRect.top = if (position < spanCount) 0 else verticalSpacing
    }
}
