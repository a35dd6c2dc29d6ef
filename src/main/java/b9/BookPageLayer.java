package b9;

import android.app.Activity;

import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.ui.BookView;

import k8.BookContent;

public class BookPageLayer {

    private final BookView mBookView;

    public BookPageLayer(Activity activity, BookView bookView, HighLighter highLighter, LayoutCore core, BookContent content) {
        mBookView = bookView;
    }

    public void onBeforePageFlip(int fromPage) {
        refresh();
    }

    public void onPageFlip(int fromPage, int toPage, float offset) {
        refresh();
    }

    public void refresh() {
        if (mBookView != null) {
            mBookView.invalidate();
        }
    }
}
