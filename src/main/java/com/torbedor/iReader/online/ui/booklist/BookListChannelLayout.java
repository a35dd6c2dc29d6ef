/*
 * Layout with two states. toggleState flips between STATE_NORMAL and STATE_LIST. When there are at
 * least two children, it also hides the first child in the list state and shows it otherwise.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BookListChannelLayout extends LinearLayout {

	public static final int STATE_NORMAL = 10;
	public static final int STATE_LIST = 11;

	public int state = STATE_NORMAL;

	public BookListChannelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggleState() {
		state = state == STATE_NORMAL ? STATE_LIST : STATE_NORMAL;
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(state == STATE_LIST ? View.GONE : View.VISIBLE);
		}
	}
}
