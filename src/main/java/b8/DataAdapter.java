package b8;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DataAdapter<T> extends BaseAdapter {

    public Context mContext;
    public LayoutInflater mInflater;
    public ArrayList<T> mBookBeanList;

    public DataAdapter(Context context, ArrayList<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBookBeanList = list == null ? new ArrayList<T>() : list;
    }

    public void addData(ArrayList<T> data) {
        addItems(data);
    }

    public void addItems(ArrayList<T> items) {
        if (items != null) {
            mBookBeanList.addAll(items);
        }
    }

    public void updateConfiguration(Configuration configuration) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBookBeanList == null ? 0 : mBookBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
