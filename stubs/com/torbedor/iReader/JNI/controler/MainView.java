// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the view the engine draws the current page into. The stand-in lays out no glyphs: it shows
// the current page's text as plain text, and the reader places page ads over it.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.widget.TextView;

public class MainView extends PageView {

    public final TextView mTextView;

    public MainView(Context context) {
        super(context);
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showPage(String text) {
        removeViews(1, getChildCount() - 1);
        mTextView.setText(text);
    }
}
