/*
 * Lets pull-to-refresh work over several scrolling views. SwipeRefreshLayout consults
 * canChildScrollUp before starting a refresh. It returns true while any registered, visible child
 * can still scroll toward its top, so that child scrolls instead. With no children registered it
 * returns false.
 */
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private final List<View> mSwipeableChildren = new ArrayList<>();

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(View child) {
        // Null and repeated views are skipped, and nothing removes a view once it is added.
        if (child != null && !mSwipeableChildren.contains(child)) {
            mSwipeableChildren.add(child);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        for (View child : mSwipeableChildren) {
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
