/*
 * A focusable popup that lists MenuItem names. setMenuItems and setOnItemClickListener only store
 * state. Each show call builds a new ListView over the current items, installs it as the content
 * and displays it at the given gravity and offset. Tapping a row dismisses the popup before the
 * stored listener hears which item was picked.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

public class ZYMenuPopWindow extends PopupWindow {

    private final int mWidth;
    private ArrayList<MenuItem> mItems = new ArrayList<>();
    private AdapterView.OnItemClickListener mListener;

    public ZYMenuPopWindow(View contentView, int width, int height) {
        // The last argument makes the popup focusable.
        super(contentView, width, height, true);
        mWidth = width;
        setOutsideTouchable(true);
    }

    public void setMenuItems(ArrayList<MenuItem> items) {
        // A null list becomes empty, so the adapter's count stays valid.
        mItems = items == null ? new ArrayList<MenuItem>() : items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void show(View parent, int gravity, int x, int y) {
        ListView list = new ListView(parent.getContext());
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids come from each item's mId, which the click listener receives as its id.
                return mItems.get(position).mId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parentView) {
                TextView view = new TextView(parentView.getContext());
                view.setText(mItems.get(position).mName);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setMinHeight(Util.dipToPixel2(44));
                view.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
                // Each row's visibility comes from its item, so a hidden item still keeps its list
                // position.
                view.setVisibility(mItems.get(position).mVISIBLE);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup is dismissed first, so the listener runs after it has closed.
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(adapterView, view, position, id);
                }
            }
        });
        setContentView(list);
        // Reapplies the constructor width after the content view is replaced.
        setWidth(mWidth);
        showAtLocation(parent, gravity, x, y);
    }
}
