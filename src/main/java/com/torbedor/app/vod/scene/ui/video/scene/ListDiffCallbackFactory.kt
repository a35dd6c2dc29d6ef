/*
 * Creates DiffUtil callbacks for mixed item lists. VodItems are matched by uid and other items by
 * equality. Contents are compared with equals.
 */
package com.torbedor.app.vod.scene.ui.video.scene

import androidx.recyclerview.widget.DiffUtil
import com.torbedor.app.vod.scene.api.VodItem

class ListDiffCallbackFactory private constructor() {

    fun createCallback(oldList: List<Any>, newList: List<Any>): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldList[oldItemPosition]
                val new = newList[newItemPosition]
                // Matching by uid lets a changed item count as an update, not a remove plus an
                // insert. A VodItem paired with a non-VodItem falls back to equals.
                return if (old is VodItem && new is VodItem) old.uid == new.uid else old == new
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }
        }
    }

    companion object {
        private val INSTANCE = ListDiffCallbackFactory()

        fun instance(): ListDiffCallbackFactory = INSTANCE
    }
}
