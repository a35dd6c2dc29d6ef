/*
 * Wraps the item view that NudAdapter inflates; NudAdapter looks up child views on itemView
 * directly and does not call bind.
 */
package com.torbedor.iReader.user

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NudViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        position: Int,
        isSelected: Boolean,
        isLeft: Boolean,
        isMid: Boolean,
        isRight: Boolean
    ) {
    }

}
