/*
 * Fragment that shows a view built elsewhere and forwards resume and pause to a BlockManager as
 * data events; both are set only through newInstance. onCreateView removes the view from any
 * earlier parent before returning it, because a view can have only one parent. Without newInstance
 * both fields are null, so the fragment shows nothing and its events go nowhere. The fields are
 * not saved, so an instance created with the default constructor has neither.
 */
package com.torbedor.app.contentstore.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.BlockManager

class ContentStoreFragment : Fragment() {

    private var contentView: View? = null

    private var blockManager: BlockManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = contentView ?: return null
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        blockManager?.putData("ON_VIEW_RESUME_EVENT", true)
    }

    override fun onPause() {
        blockManager?.putData("ON_VIEW_PAUSE_EVENT", true)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        blockManager?.onDestroy()
    }

    companion object {
        fun newInstance(view: View, blockManager: BlockManager): ContentStoreFragment {
            return ContentStoreFragment().apply {
                this.contentView = view
                this.blockManager = blockManager
            }
        }
    }
}
