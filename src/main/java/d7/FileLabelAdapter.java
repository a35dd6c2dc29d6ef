package d7;

import android.content.Context;

import com.torbedor.iReader.bookshelf.item.FileItem;

import c7.LabelAdapter;

public class FileLabelAdapter extends LabelAdapter {

    public FileLabelAdapter(Context context) {
        super(context);
    }

    public void bindAdapter(FileLocalAdapter adapter) {
        mLabels.clear();
        mPositions.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileItem item = adapter.getItem(i);
            if (item != null && item.isLabel()) {
                addLabel(item.mLabel, i);
            }
        }
        notifyDataSetChanged();
    }
}
