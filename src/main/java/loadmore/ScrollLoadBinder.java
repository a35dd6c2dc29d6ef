/*
 * Adds a RecyclerView scroll listener that forwards the last visible position and the item count
 * to a ScrollLoadHelper.
 */
package loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ScrollLoadBinder {

    public static void bind(RecyclerView recyclerView, final ScrollLoadHelper helper) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Skips zero or upward scrolls, and any layout manager that is not a
                // LinearLayoutManager, because the position queries below need one.
                if (dy <= 0 || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                helper.onScrolled(manager.findLastVisibleItemPosition(), manager.getItemCount());
            }
        });
    }
}
