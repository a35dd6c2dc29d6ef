/*
 * Focusable popup with two text items, on and off, taken from the first two children of the given
 * content view, which must be a ViewGroup whose children at 0 and 1 are TextViews. Callers set
 * both texts and one listener shared by the two items; the listener gets the tapped view, which
 * can be compared with getOnView or getOffView.
 */
package booklist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class BookListPopupMenu extends PopupWindow {

    public interface OnPopupItemClickListener {
        void onClick(View view);
    }

    private final TextView mOnView;
    private final TextView mOffView;

    public BookListPopupMenu(View content, int width, int height) {
        // The last argument makes the popup focusable.
        super(content, width, height, true);
        ViewGroup group = (ViewGroup) content;
        mOnView = (TextView) group.getChildAt(0);
        mOffView = (TextView) group.getChildAt(1);
    }

    public void setOnText(String text) {
        mOnView.setText(text);
    }

    public void setOffText(String text) {
        mOffView.setText(text);
    }

    public View getOnView() {
        return mOnView;
    }

    public View getOffView() {
        return mOffView;
    }

    public void setOnItemClickListener(final OnPopupItemClickListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        mOnView.setOnClickListener(click);
        mOffView.setOnClickListener(click);
    }
}
