/*
 * Shows a map's entries as rows in a list docked at the bottom of the screen. Ids and names are
 * kept in parallel lists, in the order the map yields its entries. The adapter reports each map
 * key as the row id, so the OnZYItemClickListener receives it as its id argument. updateView
 * highlights one row and then dismisses the dialog; buildDialogSys must run first for the adapter
 * and dialog to exist.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListDialogHelper {
    /**
     * Parallel to mNames: the same index refers to the same map entry.
     */
    public final List<Integer> mIds = new ArrayList<>();
    public final List<String> mNames = new ArrayList<>();
    /**
     * -1 highlights no row; getView compares each position against this value.
     */
    public int mSelectedPosition = -1;
    public ZYDialog mDialog;
    public BaseAdapter mAdapter;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        // Row order is the map's iteration order: insertion order for a LinkedHashMap, unspecified
        // for a HashMap.
        for (Map.Entry<Integer, String> entry : items.entrySet()) {
            mIds.add(entry.getKey());
            mNames.add(entry.getValue());
        }
    }

    public ZYDialog buildDialogSys(Context context, OnZYItemClickListener listener) {
        return buildDialogSys(context, listener, null);
    }

    public ZYDialog buildDialogSys(final Context context, OnZYItemClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener) {
        // 48 dp truncated to pixels; at density 2.625 that is 126 px.
        final int rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mNames.size();
            }

            @Override
            public Object getItem(int position) {
                return mNames.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The map key, widened to long, becomes the id handed to the item-click callback.
                return mIds.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled TextView is reused, so every property is set again on each call.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                row.setGravity(Gravity.CENTER);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // The selected row gets the 0xFFE8554D text colour and all others get dark grey.
                row.setTextColor(position == mSelectedPosition ? 0xFFE8554D : 0xFF222222);
                row.setText(mNames.get(position));
                return row;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        listView.setBackground(background);
        // Tagged before create so that bindItemClicks wires the list to the listener.
        ZYDialog.setTagOnZYItemClick(listView);
        mDialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setRootView(listView).setDimAmount(0.5f)
                .setOnZYItemClickListener(listener).setOnDismissListener(dismissListener).create();
        return mDialog;
    }

    /**
     * A position outside the list highlights nothing, since no row index matches it.
     */
    public void updateView(int position) {
        mSelectedPosition = position;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The dialog closes right after the highlight, so the new selection shows the next time it
        // opens.
        tryDimissAlertDialog();
    }

    public void tryDimissAlertDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
