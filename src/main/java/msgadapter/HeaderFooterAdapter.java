/*
 * Wraps an inner adapter and appends footer views after its items. Positions below the inner count
 * go to the inner adapter; later positions map to footers through negative view types.
 */
package msgadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER_BASE = -1000;

    private final RecyclerView.Adapter mInner;
    private final List<View> mFooters = new ArrayList<>();

    public HeaderFooterAdapter(RecyclerView.Adapter inner) {
        mInner = inner;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInner;
    }

    public void addFooterView(View footer) {
        mFooters.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mInner.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int inner = mInner.getItemCount();
        // Footer k gets view type -1000 - k; for example, footer 0 is -1000 and footer 2 is -1002.
        // Inner view types must stay above -1000 to avoid colliding with footer types.
        return position < inner ? mInner.getItemViewType(position) : TYPE_FOOTER_BASE - (position - inner);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_FOOTER_BASE) {
            View footer = mFooters.get(TYPE_FOOTER_BASE - viewType);
            // A view can have only one parent, so the footer is detached from any earlier parent
            // before it is wrapped.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding because they wrap a ready-made view.
        if (position < mInner.getItemCount()) {
            mInner.onBindViewHolder(holder, position);
        }
    }
}
