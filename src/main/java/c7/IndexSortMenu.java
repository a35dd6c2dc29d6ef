package c7;

import android.content.Context;

import com.torbedor.iReader.local.fileindex.FileIndexItem;

/**
 * 索引列表的分组标签：按名称排时列表里的标题行
 */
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
