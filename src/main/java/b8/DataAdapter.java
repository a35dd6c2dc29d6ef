package b8;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The adapter of a list that grows page by page: addData appends a page, through addItems, which
 * subclasses may narrow (to skip items they already hold).
 */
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

    /** The window's size changed (multi-window): the rows are laid out again. */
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
