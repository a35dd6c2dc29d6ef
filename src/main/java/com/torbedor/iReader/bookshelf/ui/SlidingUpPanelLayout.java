/*
 * A FrameLayout whose second child is a panel pinned to the bottom edge. When collapsed, only the
 * height of the panel's first child shows; when expanded, the whole panel shows; when hidden, the
 * panel is GONE. setPanelState stores the state, sets visibility, asks for layout and tells each
 * listener registered through o. A tap on the drag view, if one is set, toggles between expanded
 * and collapsed.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface e_2 {
        void onPanelSlide(View panel, float slideOffset);

        void a(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * The copy-on-write list lets a listener register another one while setPanelState loops over a
     * snapshot.
     */
    private final List<e_2> mListeners = new CopyOnWriteArrayList<>();
    private PanelState mState = PanelState.COLLAPSED;
    private int mDragViewId;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public void o(e_2 listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public PanelState A() {
        return mState;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING cannot be set from outside, and setting the current state again sends no
        // callbacks.
        if (state == null || state == PanelState.DRAGGING || state == mState) {
            return;
        }
        PanelState previous = mState;
        mState = state;
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(state == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
        }
        requestLayout();
        // Listeners get only end offsets: 1 for EXPANDED and 0 for every other state. Each
        // listener gets its slide callback before its state callback.
        float offset = state == PanelState.EXPANDED ? 1f : 0f;
        for (e_2 listener : mListeners) {
            listener.onPanelSlide(panel, offset);
            listener.a(panel, previous, state);
        }
    }

    public void setDragView(int dragViewId) {
        mDragViewId = dragViewId;
        bindDragView();
    }

    public void setDragView2(View dragView) {
    }

    public void setScrollableView(View scrollableView) {
    }

    private View getPanel() {
        // Child 0 is laid out as a plain FrameLayout child. With fewer than two children there is
        // no panel, and every panel step is skipped.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindDragView();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        bindDragView();
    }

    /**
     * Called after the id is set, after inflation and after each added child, so the click is
     * bound whatever order the id and the panel arrive in. A zero id or a view that cannot be
     * found leaves it unbound.
     */
    private void bindDragView() {
        View panel = getPanel();
        View dragView = panel == null || mDragViewId == 0 ? null : panel.findViewById(mDragViewId);
        if (dragView != null) {
            dragView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPanelState(mState == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        if (panel == null || panel.getVisibility() == GONE) {
            return;
        }
        int height = bottom - top;
        // Example: layout height 1000, panel measured at 600 and its first child at 120 gives an
        // expanded top of 400 and a collapsed top of 880. ANCHORED is laid out like collapsed.
        int panelTop = mState == PanelState.EXPANDED ? height - panel.getMeasuredHeight()
                : height - Math.min(panel.getMeasuredHeight(), getCollapsedHeight(panel));
        panel.layout(0, panelTop, panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
    }

    private int getCollapsedHeight(View panel) {
        if (panel instanceof android.view.ViewGroup && ((android.view.ViewGroup) panel).getChildCount() > 0) {
            return ((android.view.ViewGroup) panel).getChildAt(0).getMeasuredHeight();
        }
        // A panel with no child to measure collapses to 0, so its top sits at the bottom edge and
        // it is off screen.
        return 0;
    }
}
