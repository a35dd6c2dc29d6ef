package c7;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class LabelAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final List<String> mLabels = new ArrayList<>();
    protected final List<Integer> mPositions = new ArrayList<>();

    public LabelAdapter(Context context) {
        mContext = context;
    }

    protected void addLabel(String label, int position) {
        mLabels.add(label);
        mPositions.add(position);
    }

    @Override
    public int getCount() {
        return mLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return mLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPositionForLabel(String label) {
        int index = mLabels.indexOf(label);
        return index < 0 ? 0 : mPositions.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setMinHeight(Util.dipToPixel2(44));
        view.setText(mLabels.get(position));
        return view;
    }
}
