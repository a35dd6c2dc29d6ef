/*
 * A focusable popup that lists path entries in a ListView placed inside the given content view and
 * reports a tapped entry to one listener. Callers add items at the top or bottom, then call
 * refresh to rebuild the adapter, so items added later appear only after another refresh. A tap
 * takes the tapped item's level, and selectLevel passes on the first item with that level, which
 * is not the tapped one when an earlier item shares the level.
 */
package oa;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class PathTreePopup extends PopupWindow {

    public static class PathItem {
        public String name;
        public String path;
        public int level;
        public boolean expanded;
    }

    public interface PathSelectListener {
        void onPathSelected(PathItem item);
    }

    private final ListView mList;
    private final ArrayList<PathItem> mItems = new ArrayList<>();
    private PathSelectListener mListener;

    public PathTreePopup(View contentView, View anchor, Context context, boolean rightAlign) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mList = new ListView(contentView.getContext());
        // The list is attached only when the content view is a ViewGroup; otherwise it is created
        // but not shown.
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(mList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLevel(mItems.get(position).level);
            }
        });
        setOutsideTouchable(true);
    }

    public void addItem(PathItem item, boolean atTop) {
        if (atTop) {
            mItems.add(0, item);
        } else {
            mItems.add(item);
        }
    }

    public void setOnPathSelectListener(PathSelectListener listener) {
        mListener = listener;
    }

    public void setSelectedLevel(int level) {
    }

    public void selectLevel(int level) {
        for (PathItem item : mItems) {
            // With no listener nothing happens, and the loop stops at the first match.
            if (item.level == level && mListener != null) {
                mListener.onPathSelected(item);
                return;
            }
        }
    }

    public void refresh() {
        // Resource id 0 is passed because getView builds each TextView itself instead of inflating
        // a layout; convertView is not reused.
        mList.setAdapter(new ArrayAdapter<PathItem>(mList.getContext(), 0, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PathItem item = getItem(position);
                TextView view = new TextView(getContext());
                view.setText(item.name);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // The indent grows with the row position, not the item's level: row 0 gets 16dp
                // and row 2 gets 16 + 2×12 = 40dp.
                int indent = Util.dipToPixel2(16) + Util.dipToPixel2(12) * (position);
                view.setPadding(indent, Util.dipToPixel2(12), Util.dipToPixel2(16), Util.dipToPixel2(12));
                // Only the last row gets the accent color; every other row is dark gray.
                view.setTextColor(position == mItems.size() - 1 ? 0xFFFF6633 : 0xFF222222);
                return view;
            }
        });
    }
}
