/*
 * Cover image view: setBitmap shows a bitmap at full opacity, and setBitmapAnim fades one in from
 * transparent over FADE_MILLIS. showDefault and resetBitmap restore the default cover drawable.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;

public class BookListChannelIconView extends ImageView {

	public static final int FADE_MILLIS = 300;

	public BookListChannelIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		setAlpha(1f);
		setImageBitmap(bitmap);
	}

	public void setBitmapAnim(Bitmap bitmap) {
		setAlpha(0f);
		setImageBitmap(bitmap);
		animate().alpha(1f).setDuration(FADE_MILLIS).start();
	}

	public void showDefault() {
		setAlpha(1f);
		setImageResource(R.drawable.book_cover_default);
	}

	public void resetBitmap() {
		showDefault();
	}
}
