/*
 * Builds a vertical white list of three sort rows (time, name, size), tells SortPopupMenu.newItem
 * whether each row's index equals selected, and sends a tap to the registered SortCallback.
 */
package d7;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class FileSortMenu {

    public interface SortCallback {
        void onSortByTime();

        void onSortByName();

        void onSortBySize();
    }

    private final LinearLayout mView;
    private SortCallback mCallback;

    public FileSortMenu(Activity activity, int selected) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(0xFFFFFFFF);
        String[] names = {"按时间", "按名称", "按大小"};
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so each listener keeps its own row, where index 0 sorts by
            // time, 1 by name and any other by size.
            final int index = i;
            SortPopupMenu.newItem(mView, activity, names[i], i == selected).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setSortCallback, or after it is given null, do nothing.
                    if (mCallback == null) {
                        return;
                    }
                    if (index == 0) {
                        mCallback.onSortByTime();
                    } else if (index == 1) {
                        mCallback.onSortByName();
                    } else {
                        mCallback.onSortBySize();
                    }
                }
            });
        }
    }

    public void setSortCallback(SortCallback callback) {
        mCallback = callback;
    }

    public View getView() {
        return mView;
    }
}
