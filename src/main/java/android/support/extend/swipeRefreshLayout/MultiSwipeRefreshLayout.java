package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh over several children (a list and its empty view): a pull starts a refresh only
 * when the child showing is at its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private final List<View> mSwipeableChildren = new ArrayList<>();

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a child whose scroll position decides whether a pull refreshes. */
    public void setSwipeableChildren(View child) {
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
