/*
 * Shows a bottom-docked menu of three text rows, each tagged with its ACTION_ constant. A click
 * dismisses the dialog and then passes the clicked row's view to the IBottomClickListener, which
 * can read the action from the view's tag. The dialog is built on the first show and reused
 * afterwards.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import shelfevent.IBottomClickListener;

public class BookshelfMoreHelper {

    public static final int ACTION_BOOK_LIST = 6;
    public static final int ACTION_DETAIL = 3;
    public static final int ACTION_SIMILAR = 13;

    private final Activity mActivity;
    private final IBottomClickListener mListener;
    /**
     * Built lazily by the first show call and kept, so the rows are created only once.
     */
    private ZYDialog mDialog;

    public BookshelfMoreHelper(Activity activity, IBottomClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void show() {
        if (mDialog == null) {
            LinearLayout root = new LinearLayout(mActivity);
            root.setOrientation(LinearLayout.VERTICAL);
            addItem(root, ACTION_BOOK_LIST, "加入书单");
            addItem(root, ACTION_DETAIL, "详情");
            addItem(root, ACTION_SIMILAR, "找相似");
            mDialog = ZYDialog.newDialog(mActivity).setGravity(Gravity.BOTTOM).setRootView(root).create();
        }
        mDialog.show();
    }

    private void addItem(LinearLayout root, int action, String text) {
        TextView item = new TextView(mActivity);
        item.setText(text);
        // The int is boxed to an Integer tag; the listener tells rows apart by v.getTag().
        item.setTag(action);
        int padding = Util.dipToPixel2(16);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener can open
                // another dialog without this one on top.
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
        root.addView(item);
    }
}
