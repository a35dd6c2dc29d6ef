/*
 * Works out the height a ListView needs for up to maxCount items, capped at maxHeight, by
 * measuring a new view for each item.
 */
package ia;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListHeightUtil {

    /**
     * Each item adds its natural height plus one divider, the last item included. For example,
     * three 100px items with 2px dividers and a maxHeight of 250 give 102, then 204, then 306,
     * which reaches the cap, so the result is 250.
     */
    public static int measureHeight(ListView listView, ListAdapter adapter, int maxCount, int maxHeight) {
        int height = 0;
        int count = Math.min(adapter.getCount(), maxCount);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight() + listView.getDividerHeight();
            if (height >= maxHeight) {
                return maxHeight;
            }
        }
        return height;
    }
}
