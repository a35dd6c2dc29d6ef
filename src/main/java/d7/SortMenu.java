/*
 * Fills a caller-supplied ViewGroup with tappable text labels and turns a tap into one of four
 * listener callbacks. Callers pass the group and labels to setItems and then call initView. Both
 * initView and a tap recolor the items through setSelected, which compares each child's mapped
 * value with the chosen one.
 */
package d7;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

public class SortMenu {

    public interface SortMenuListener {
        void onSelectNotOnShelf();

        void onSelectPurchased();

        void onSelectAll();

        void onSelectUnpurchased();
    }

    private final Context mContext;
    private int mSelected;
    private ViewGroup mGroup;
    private String[] mItems;
    private SortMenuListener mListener;

    public SortMenu(Context context, int selected) {
        mContext = context;
        mSelected = selected;
    }

    public void setItems(ViewGroup group, String[] items) {
        mGroup = group;
        mItems = items;
    }

    /**
     * Needs setItems first. Each call replaces every child and then reapplies the stored
     * selection.
     */
    public void initView() {
        mGroup.removeAllViews();
        for (int i = 0; i < mItems.length; i++) {
            final int value = valueOf(i);
            TextView item = new TextView(mContext);
            item.setText(mItems[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            item.setGravity(Gravity.CENTER);
            int padding = Util.dipToPixel2(12);
            item.setPadding(padding, 0, padding, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(value);
                }
            });
            mGroup.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(36)));
        }
        setSelected(mSelected);
    }

    public void setListener(SortMenuListener listener) {
        mListener = listener;
    }

    public void setSelected(int value) {
        mSelected = value;
        // Assumes every child is a TextView added by initView.
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            ((TextView) mGroup.getChildAt(i)).setTextColor(valueOf(i) == value ? 0xFFE8554D : 0xFF666666);
        }
    }

    /**
     * Maps a position to a selection value. With items {A, B}, index 1 gives 3, so a tap on the
     * second of two items reaches onSelectNotOnShelf. With any other item count the index is
     * returned unchanged.
     */
    private int valueOf(int index) {
        return mItems.length == 2 && index == 1 ? 3 : index;
    }

    /**
     * Recolors before notifying, so a missing listener still gets the new highlight. Values 0 to 2
     * have their own callbacks, and anything else, including 3, reaches onSelectNotOnShelf.
     */
    private void select(int value) {
        setSelected(value);
        if (mListener == null) {
            return;
        }
        if (value == 0) {
            mListener.onSelectAll();
        } else if (value == 1) {
            mListener.onSelectPurchased();
        } else if (value == 2) {
            mListener.onSelectUnpurchased();
        } else {
            mListener.onSelectNotOnShelf();
        }
    }
}
