/*
 * Adapter for the books of a book list. Each row is built in code as a vertical pair of text
 * views: name and author on top, the introduction below. In edit mode, tapping a row opens
 * ActivityDetailEdit's introduction editor for that book, unless loading is set. addData appends
 * to the backing list without notifying, so the list refreshes only after the caller calls
 * notifyDataSetChanged.
 */
package booklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {

    private final ArrayList<BeanDetailBook> mBooks;
    private final Activity mActivity;
    private final boolean mEdit;
    private boolean mLoading;

    public BookListAdapter(ListView listView, ArrayList<BeanDetailBook> books, Activity activity, boolean edit, String bookListId) {
        // A null list becomes an empty one. A list that is passed in is used directly, so the
        // caller's changes to it show up here.
        mBooks = books == null ? new ArrayList<BeanDetailBook>() : books;
        mActivity = activity;
        mEdit = edit;
    }

    public void setType(int type) {
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void addData(ArrayList<BeanDetailBook> books) {
        if (books != null) {
            mBooks.addAll(books);
        }
    }

    @Override
    public int getCount() {
        return mBooks.size();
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
        // A recycled view is assumed to be a row built by this method, with two TextView children.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mActivity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(mActivity));
            row.addView(new TextView(mActivity));
        }
        final BeanDetailBook book = mBooks.get(position);
        ((TextView) row.getChildAt(0)).setText(book.mBookName + " / " + book.mAuthor);
        ((TextView) row.getChildAt(1)).setText(book.mBookIntruduce);
        // A new listener is attached on every bind and captures this position's book, so a
        // recycled row acts on the book it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are checked at tap time, so calling setLoading after the row is bound
                // still takes effect.
                if (mEdit && !mLoading && mActivity instanceof ActivityDetailEdit) {
                    ((ActivityDetailEdit) mActivity).showIntroduceEdit(book);
                }
            }
        });
        return row;
    }
}
