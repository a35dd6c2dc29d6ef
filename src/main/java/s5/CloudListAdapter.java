/*
 * Base adapter for the cloud lists: it binds each item's cover, name, a subclass-supplied info
 * line and status, and runs an edit mode in which taps toggle selection. selectCount and
 * selectInShelfCount mirror the items' mSelect flags; the mutating methods adjust them through
 * count, and several report them through onSelectCountChanged. addToBookshelf and deleteSelected
 * act on the selection through the presenter, so setPresenter must be called before either.
 */
package s5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import app.fee.CloudBookPresenter;
import u5.CloudItem;

public abstract class CloudListAdapter<T extends CloudItem> extends BaseAdapter {

    /**
     * onEditFinish follows a bulk delete and receives whether the list is now empty; onItemTouch
     * fires on any row touch; onSelectCountChanged gets the selected count and the
     * selected-on-shelf count.
     */
    public interface AdapterListener {
        void onEditFinish(boolean isCancleSelectAll);

        void onItemTouch(View v);

        void onSelectCountChanged(int selectCount, int selectAllCount);
    }

    /**
     * Holds the row's position, stored again on every bind so a recycled row reports its current
     * position.
     */
    public static class ListViewHolderTag {
        public final int position;

        public ListViewHolderTag(int position) {
            this.position = position;
        }
    }

    /**
     * getView reads this only on bind, so after changing it notifyDataSetChanged is needed to
     * redraw the status marks; the click listeners read it at click time.
     */
    public boolean isEditMode;
    public int selectCount;
    public int selectInShelfCount;

    protected final Context mContext;
    /**
     * setData copies the list but not the items, so selection flags are written onto the caller's
     * objects.
     */
    protected List<T> mData = new ArrayList<T>();
    protected ICloudBookStatus<View> mStatusListener;
    protected View.OnLongClickListener mLongClickListener;
    protected AdapterListener mAdapterListener;
    protected CloudBookPresenter mPresenter;

    public CloudListAdapter(Context context) {
        mContext = context;
    }

    protected abstract String describe(T item);

    protected abstract String state(T item);

    public void setStatusListener(ICloudBookStatus<View> listener) {
        mStatusListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setAdapterListener(AdapterListener listener) {
        mAdapterListener = listener;
    }

    public void setPresenter(CloudBookPresenter presenter) {
        mPresenter = presenter;
    }

    public void setData(List<T> data) {
        // A null list gives an empty adapter; counts are rebuilt from the items' existing mSelect
        // flags, and the listener is not told of them here.
        mData = new ArrayList<T>(data == null ? new ArrayList<T>() : data);
        selectCount = 0;
        selectInShelfCount = 0;
        for (T item : mData) {
            count(item, item.mSelect ? 1 : 0);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void removeItem(T item) {
        // Counts drop only when the item was in the list and selected.
        if (mData.remove(item) && item.mSelect) {
            count(item, -1);
            notifySelectCount();
        }
        notifyDataSetChanged();
    }

    public void updateItem(int position, T item) {
        // Out-of-range positions are ignored; counts are not recomputed, so they stay right only
        // if the new item's selection and shelf state match the old one's.
        if (position >= 0 && position < mData.size()) {
            mData.set(position, item);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Counts restart from zero, so calling twice does not double them; 5 items with 2 on the
        // shelf give 5 and 2.
        selectCount = 0;
        selectInShelfCount = 0;
        for (T item : mData) {
            item.mSelect = true;
            count(item, 1);
        }
        notifySelectCount();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (T item : mData) {
            item.mSelect = false;
        }
        selectCount = 0;
        selectInShelfCount = 0;
        notifySelectCount();
        notifyDataSetChanged();
    }

    public void notifySelectCount() {
        if (mAdapterListener != null) {
            mAdapterListener.onSelectCountChanged(selectCount, selectInShelfCount);
        }
    }

    public void addToBookshelf(CloudFragment.ResultCallback callback) {
        List<CloudItem> items = new ArrayList<CloudItem>();
        for (T item : mData) {
            // Selected items already on the shelf are skipped; an empty list is still passed on.
            if (item.mSelect && !item.mIsInBookShelf) {
                items.add(item);
            }
        }
        mPresenter.addToBookshelf(items, callback);
    }

    public void deleteSelected() {
        List<T> items = new ArrayList<T>();
        for (T item : mData) {
            if (item.mSelect) {
                // Flags are cleared before the items go to the presenter; the listener then hears
                // onEditFinish, not a count change.
                item.mSelect = false;
                items.add(item);
            }
        }
        mData.removeAll(items);
        selectCount = 0;
        selectInShelfCount = 0;
        notifyDataSetChanged();
        mPresenter.delete(items);
        if (mAdapterListener != null) {
            mAdapterListener.onEditFinish(mData.isEmpty());
        }
    }

    /**
     * Example: selecting an on-shelf item moves the counts from (2, 1) to (3, 2), an off-shelf one
     * to (3, 1).
     */
    private void count(T item, int delta) {
        selectCount += delta;
        if (item.mIsInBookShelf) {
            selectInShelfCount += delta;
        }
    }

    private void toggle(T item) {
        item.mSelect = !item.mSelect;
        count(item, item.mSelect ? 1 : -1);
        notifySelectCount();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Texts, tags and listeners below are set again on each bind, so a recycled row does not
        // show its previous item's values for them.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.cloud_book_item, parent, false);
        final T item = getItem(position);
        row.setTag(item);
        row.setTag(R.id.tag_key, new ListViewHolderTag(position));
        row.setTag(R.id.cloud_item_position, position);
        ImageView cover = (ImageView) row.findViewById(R.id.cloudBookCover);
        // A placeholder cover is built only when the view does not already hold a DrawableCover;
        // one already present is kept as is.
        if (!(cover.getDrawable() instanceof DrawableCover)) {
            Bitmap defaultCover = VolleyLoader.getInstance().get(mContext, R.drawable.booklist_channel_cover);
            cover.setImageDrawable(new DrawableCover(mContext, null, defaultCover, item.getBookName(), -1));
        }
        ((TextView) row.findViewById(R.id.cloudBookName)).setText(item.getBookName());
        ((TextView) row.findViewById(R.id.cloudBookInfo)).setText(describe(item));
        TextView status = (TextView) row.findViewById(R.id.cloudBookStatus);
        status.setText(isEditMode ? (item.mSelect ? "✓" : "○") : state(item));
        // The status view carries the item and position too, so the status listener can tell which
        // row a tap came from.
        status.setTag(item);
        status.setTag(R.id.cloud_item_position, position);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    toggle(item);
                } else if (mStatusListener != null) {
                    mStatusListener.onEventChangeStatus(v);
                }
            }
        };
        status.setOnClickListener(click);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    toggle(item);
                }
            }
        });
        // Reassigned each bind, so a null listener clears any earlier one.
        row.setOnLongClickListener(mLongClickListener);
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAdapterListener != null) {
                    mAdapterListener.onItemTouch(v);
                }
                // Returning false leaves the touch unconsumed, so clicks and long clicks still
                // fire.
                return false;
            }
        });
        return row;
    }
}
