/*
 * Shows a single white text view holding a fixed title, with 16 dp text and 16 dp padding on every
 * side.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class WifiSendlistFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText("传输记录");
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Padding is converted to pixels here, while the text size is given in dip units through
        // setTextSize.
        int padding = Util.dipToPixel2(16);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xFFFFFFFF);
        return view;
    }
}
