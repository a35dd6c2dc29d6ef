/*
 * Text view that shows one book list in five lines: name; nick and level; tags; description; then
 * count, favourites and likes.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BookListItemTextView extends TextView {

	public BookListItemTextView(Context context) {
		super(context);
	}

	public BookListItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String name, String nick, String tags, String description, String count, String level,
						String favNum, String likeNum) {
		setText(name + "\n" + nick + " " + level + "\n" + tags + "\n" + description + "\n" + count + " " + favNum + " "
				+ likeNum);
	}
}
