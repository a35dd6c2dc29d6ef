/*
 * Dialog whose whole content is a five-column grid with Util.dipToPixel2(16) padding on every
 * side. Item clicks go to the listener passed in.
 */
package c7;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torbedor.iReader.tools.Util;

public class IndexLabelDialog extends Dialog {

    private final GridView mGrid;
    private LabelAdapter mLabelAdapter;

    public IndexLabelDialog(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity);
        mGrid = new GridView(activity);
        mGrid.setNumColumns(5);
        int padding = Util.dipToPixel2(16);
        mGrid.setPadding(padding, padding, padding, padding);
        mGrid.setOnItemClickListener(listener);
        setContentView(mGrid);
    }

    /**
     * The adapter is kept so getLabelAdapter can return it. Before this is called, getLabelAdapter
     * returns null.
     */
    public void setLabelAdapter(LabelAdapter adapter) {
        mLabelAdapter = adapter;
        mGrid.setAdapter(adapter);
    }

    public LabelAdapter getLabelAdapter() {
        return mLabelAdapter;
    }
}
