/*
 * Message center page built on the shared notify-message base. It supplies the layout, the page
 * title and the choice to load on start. It builds a white content root holding a titled toolbar,
 * and finishes when the empty-list back button is clicked.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.vellelor.iReaderFree.R;

public class MessageFragment extends NotifyMessageBaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.frag_msg_list_common;
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.message_center);
    }

    @Override
    public boolean isLoadOnStart() {
        return true;
    }

    @Override
    public ViewGroup createContentView() {
        RelativeLayout root = new RelativeLayout(getActivity());
        // Opaque white, 0xFFFFFFFF, so nothing beneath the page shows through.
        root.setBackgroundColor(0xFFFFFFFF);
        ZYToolbar toolbar = new ZYToolbar(getActivity());
        toolbar.setId(R.id.toolbar_layout_id);
        toolbar.setTitle(getPageTitle());
        // The toolbar spans the full width at its own wrapped height.
        root.addView(toolbar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onClick(View v) {
        // The page stands alone: the empty list's back button closes it
        if (v.getId() == R.id.tv_no_msg_back) {
            finish();
        }
    }
}
