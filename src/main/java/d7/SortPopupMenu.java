/*
 * Builds a white vertical list of two tappable rows for switching tabs and forwards a tap to a
 * SortCallback. The constructor creates both rows at once and highlights the one whose tab number
 * matches current. The row for tab 0 calls onIndexTabSelected and the row for tab 1 calls
 * onFileTabSelected. Callers place getView in their own layout and may set the callback later,
 * because each click reads mCallback when it happens.
 */
package d7;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

public class SortPopupMenu {

    public interface SortCallback {
        void onIndexTabSelected();

        void onFileTabSelected();
    }

    private final LinearLayout mView;
    private SortCallback mCallback;

    /**
     * A current value other than 0 or 1 leaves both rows unhighlighted.
     */
    public SortPopupMenu(Activity activity, int current) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(0xFFFFFFFF);
        addItem(activity, APP.getString(R.string.local_book_bar_menu_right), current == 0, 0);
        addItem(activity, APP.getString(R.string.local_book_bar_menu_left), current == 1, 1);
    }

    /**
     * Package-visible helper that appends a 44dp-high row to menu and returns it, so the caller
     * can attach a click listener.
     */
    static TextView newItem(LinearLayout menu, Activity activity, String text, boolean selected) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        item.setTextColor(selected ? 0xFFFF6633 : 0xFF222222);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(16);
        item.setPadding(padding, 0, padding, 0);
        menu.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(44)));
        return item;
    }

    private void addItem(Activity activity, String text, boolean selected, final int tab) {
        newItem(mView, activity, text, selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback == null) {
                    return;
                }
                if (tab == 0) {
                    mCallback.onIndexTabSelected();
                } else {
                    mCallback.onFileTabSelected();
                }
            }
        });
    }

    public void setCallback(SortCallback callback) {
        mCallback = callback;
    }

    public View getView() {
        return mView;
    }
}
