/*
 * Holds a full-size white ListView for a chapter-list window and adds it to the window root on
 * each build.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class WindowUIChapList extends AbsWindow {

    public static int gTabIndex;
    public static int gMarkLastIndex;
    public static int gMarkLastOffset;
    public static int gNotesLastIndex;
    public static int gNotesLastOffset;

    public final ListView mListView;

    public WindowUIChapList(Context context) {
        super(context);
        mListView = new ListView(context);
        mListView.setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public void build(int type) {
        super.build(type);
        // The list view is created once and reused, so it is removed from any earlier parent
        // before being added again.
        if (mListView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mListView.getParent()).removeView(mListView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);
        addRoot(mListView);
    }
}
