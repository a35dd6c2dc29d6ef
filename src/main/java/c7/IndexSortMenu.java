package c7;

import android.content.Context;

import com.torbedor.iReader.local.fileindex.FileIndexItem;

public class IndexSortMenu extends LabelAdapter {

    public IndexSortMenu(Context context) {
        super(context);
    }

    public void bindAdapter(IndexListAdapter adapter) {
        mLabels.clear();
        mPositions.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileIndexItem item = adapter.getItem(i);
            if (item != null && item.isTitle()) {
                addLabel(item.mTitle, i);
            }
        }
        notifyDataSetChanged();
    }
}
