package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReaderFree.R;

/**
 * The user's message centre page (interaction messages), laid over the main screen; its title
 * bar's back button closes it.
 */
public class MessageFragment extends BaseFragment {
    public ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        ZYToolbar toolbar = new ZYToolbar(getActivity());
        toolbar.setTitle(R.string.message_center);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView = new ListView(getActivity());
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
