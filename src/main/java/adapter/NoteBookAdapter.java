/*
 * Lists books that have notes in a ListView, each row showing the name, the author and the note
 * count, and forwards row taps to an optional OnNoteBookClickListener. The adapter owns its list:
 * setNoteBooks replaces it and update replaces or removes one entry. Neither calls
 * notifyDataSetChanged, so the caller refreshes the view afterwards.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

public class NoteBookAdapter extends BaseAdapter {

    public interface OnNoteBookClickListener {
        void onNoteBookClick(NoteBook noteBook);
    }

    private final Context mContext;
    private final List<NoteBook> mBooks = new ArrayList<NoteBook>();
    private OnNoteBookClickListener mListener;

    public NoteBookAdapter(Context context) {
        mContext = context;
    }

    public void setOnNoteBookClickListener(OnNoteBookClickListener listener) {
        mListener = listener;
    }

    public void setNoteBooks(ArrayList<NoteBook> books) {
        mBooks.clear();
        mBooks.addAll(books);
    }

    public void update(NoteBook book) {
        // Matches the first entry with the same bookId. A note count above 0 replaces that entry,
        // and 0 or less removes the row. A book that is not in the list is ignored rather than
        // added.
        for (int i = 0; i < mBooks.size(); i++) {
            if (mBooks.get(i).bookId.equals(book.bookId)) {
                if (book.noteCount > 0) {
                    mBooks.set(i, book);
                } else {
                    mBooks.remove(i);
                }
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public NoteBook getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.cloud_note_book_item, parent, false);
        final NoteBook book = getItem(position);
        ((TextView) row.findViewById(R.id.cloudBookName)).setText(book.bookName);
        ((TextView) row.findViewById(R.id.cloudBookInfo)).setText(book.author + " · " + book.noteCount + "条笔记");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows are built still
                // receives taps.
                if (mListener != null) {
                    mListener.onNoteBookClick(book);
                }
            }
        });
        return row;
    }
}
