/*
 * Shows reading history entries in a RecyclerView, one ReadHistoryItemView per row, in a normal
 * mode or an edit mode. In edit mode, a tap on the row, its checkbox or its status view toggles
 * the entry's mSelect and reports the new count to ReadHistorySelectListener. Outside edit mode, a
 * status-view tap goes to the presenter and other taps go to the item click listener. Selection
 * lives on the ReadHistoryInfo objects themselves, not in the adapter.
 */
package historyadapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.history.ui.ReadHistoryItemView;

import historypresenter.ReadHistoryPresenter;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryAdapter extends RecyclerView.Adapter<ReadHistoryAdapter.Holder> {

    public interface ReadHistoryItemClickListener {
        void onItemClick(View view);
    }

    public interface ReadHistorySelectListener {
        void onSelectStateChanged(boolean hasSelect);

        void onSelectCountChanged(int selectedCount);
    }

    private final Activity mActivity;
    /**
     * setData replaces null with an empty list, so getItemCount and the loops need no null check.
     */
    private List<ReadHistoryInfo> mData = new ArrayList<>();
    private boolean mEditMode;
    private ReadHistoryItemClickListener mItemClickListener;
    private ReadHistorySelectListener mSelectListener;
    private ReadHistoryPresenter mPresenter;

    public ReadHistoryAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setItemClickListener(ReadHistoryItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setSelectListener(ReadHistorySelectListener listener) {
        mSelectListener = listener;
    }

    public void setPresenter(ReadHistoryPresenter presenter) {
        mPresenter = presenter;
    }

    public void setData(List<ReadHistoryInfo> data) {
        // The caller's list is kept by reference, so later changes to it appear here only after a
        // notify.
        mData = data == null ? new ArrayList<ReadHistoryInfo>() : data;
        notifyDataSetChanged();
    }

    public List<ReadHistoryInfo> getData() {
        return mData;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // The full rebind lets every row switch its checkbox display.
        notifyDataSetChanged();
    }

    public void selectAll(boolean select) {
        for (ReadHistoryInfo info : mData) {
            info.mSelect = select;
        }
        // The listener fires before the rebind. Selecting all of 5 rows reports true and then 5;
        // clearing them reports false and 0.
        notifySelectChanged();
        notifyDataSetChanged();
    }

    private void notifySelectChanged() {
        // Without a listener, the count isn't computed.
        if (mSelectListener == null) {
            return;
        }
        int count = 0;
        for (ReadHistoryInfo info : mData) {
            if (info.mSelect) {
                count++;
            }
        }
        // The count is taken fresh each time, so 2 selected of 5 reports true and then 2.
        mSelectListener.onSelectStateChanged(count > 0);
        mSelectListener.onSelectCountChanged(count);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReadHistoryItemView itemView = new ReadHistoryItemView(mActivity);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ReadHistoryInfo info = mData.get(position);
        ReadHistoryItemView view = holder.itemView;
        // The row carries its entry as a tag, so the item click listener, which receives only the
        // view, can read the entry back.
        view.setTag(info);
        view.setBookName(info.mBookName);
        // The description is cleared on every bind, so a recycled row doesn't keep old text.
        view.setBookDesc("");
        view.setType(info.mResType);
        view.setIsInBookShelf(true);
        view.setIsEdit(mEditMode, info.mSelect);
        // An empty url or a null result from the loader shows the default cover.
        Bitmap cover = TextUtils.isEmpty(info.mPicUrl) ? null : VolleyLoader.getInstance().get(mActivity, info.mPicUrl);
        if (cover != null) {
            view.coverView.setImageBitmap(cover);
        } else {
            view.coverView.setImageResource(R.drawable.book_cover_default);
        }
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ReadHistoryItemView itemView;

        Holder(ReadHistoryItemView view) {
            super(view);
            itemView = view;
            view.setOnClickListener(this);
            view.checkBox.setOnClickListener(this);
            // One listener serves the row and two of its children, so a tap on any of them reaches
            // onClick.
            view.statusView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is -1 while the row has no position, for example after removal,
            // and the upper bound also covers a list that has shrunk.
            if (position < 0 || position >= mData.size()) {
                return;
            }
            ReadHistoryInfo info = mData.get(position);
            if (mEditMode) {
                info.mSelect = !info.mSelect;
                // Only this row's checkbox is updated, with no full rebind.
                itemView.setIsEdit(true, info.mSelect);
                notifySelectChanged();
            } else if (v == itemView.statusView && mPresenter != null) {
                mPresenter.onItemClick(info);
            } else if (mItemClickListener != null) {
                // The row is passed rather than the tapped child, so the listener can read the
                // entry from its tag.
                mItemClickListener.onItemClick(itemView);
            }
        }
    }
}
