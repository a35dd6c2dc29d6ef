/*
 * Adapter for search suggestions. It mixes plain String words from local history with SuggestItem
 * objects from the server. Local words replace the list; remote items are appended after them.
 * Each row shows the word with no drawables and a hidden delete button, and the word is stored as
 * the row's tag for click handling.
 */
package z7;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import w7.SuggestItem;

public class SearchSuggestAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Object> mItems = new ArrayList<Object>();

    public SearchSuggestAdapter(Context context) {
        mContext = context;
    }

    public void reset() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setLocalSuggestions(String input, List<String> words) {
        mItems.clear();
        if (words != null) {
            mItems.addAll(words);
        }
        notifyDataSetChanged();
    }

    public void setRemoteSuggestions(String keyword, SuggestItem[] items) {
        if (items != null) {
            for (SuggestItem item : items) {
                // This only filters out local words. String.equals is false for a SuggestItem
                // element, so repeated remote names are still added. For example, local ["abc"]
                // plus remote "abc" and "abd" gives ["abc", abd].
                if (!mItems.contains(item.name)) {
                    mItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.searching_view__content_item_view, null);
        }
        Object item = mItems.get(position);
        // Every element is either a String or a SuggestItem, and both render as plain text.
        String word = item instanceof SuggestItem ? ((SuggestItem) item).name : (String) item;
        TextView title = (TextView) convertView.findViewById(R.id.searching_view__content_item_view__title);
        title.setText(word);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        convertView.findViewById(R.id.searching_view__content_item_view__delete).setVisibility(View.GONE);
        convertView.setTag(word);
        return convertView;
    }
}
