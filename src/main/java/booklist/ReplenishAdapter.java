/*
 * List adapter that shows at most three books from the given list, each as a single TextView with
 * the book name and author joined by a slash. Item ids are simply the row positions.
 */
package booklist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;

import java.util.ArrayList;

public class ReplenishAdapter extends BaseAdapter {

    public static final int SHOWN = 3;

    private final AbsActivityDetail mActivity;
    private final ArrayList<BeanDetailBook> mBooks;

    public ReplenishAdapter(AbsActivityDetail activity, ArrayList<BeanDetailBook> books, String bookListId, String bookListName, String canAdd) {
        mActivity = activity;
        mBooks = books;
    }

    @Override
    public int getCount() {
        return Math.min(SHOWN, mBooks.size());
    }

    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is made with
        // the activity as context.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        BeanDetailBook book = mBooks.get(position);
        view.setText(book.mBookName + " / " + book.mAuthor);
        return view;
    }
}
