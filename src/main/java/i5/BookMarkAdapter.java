/*
 * Shows bookmarks as two-line rows: the summary on top, and below it the chapter, page and date.
 * Rows are built in code and reused whenever the convert view is a LinearLayout. Each bookmark is
 * stored on its row under tag_key, so code holding the row can get it back. setBookMarks swaps the
 * list and refreshes; a null list gives zero rows.
 */
package i5;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookMarkAdapter extends BaseAdapter {

    private final Context mContext;
    private List<BookMark> mBookMarks;

    public BookMarkAdapter(Context context, String cartoonId) {
        mContext = context;
    }

    public void setBookMarks(List<BookMark> bookMarks) {
        mBookMarks = bookMarks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBookMarks == null ? 0 : mBookMarks.size();
    }

    @Override
    public BookMark getItem(int position) {
        // Expects a position below getCount; there is no bounds check here.
        return mBookMarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bookmark's own mID serves as the row id.
        return getItem(position).mID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused LinearLayout is assumed to come from newRow, with the summary text at child 0
        // and the place text at child 1.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        BookMark mark = getItem(position);
        // place[0] is the chapter number and place[1] the page number, both read from the
        // comma-separated mPositon text.
        int[] place = parse(mark.mPositon);
        ((TextView) row.getChildAt(0)).setText(mark.mSummary == null ? "" : mark.mSummary);
        ((TextView) row.getChildAt(1)).setText("第" + place[0] + "话 第" + place[1] + "页  "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(mark.mDate)));
        row.setTag(R.id.tag_key, mark);
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dipToPixel(mContext, 15);
        // Top and bottom padding are half of the side padding, using integer division; for
        // example, 45px sides give 22px top and bottom.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView title = new TextView(mContext);
        title.setTextColor(Color.parseColor("#FF222222"));
        title.setTextSize(15);
        row.addView(title);
        TextView place = new TextView(mContext);
        place.setTextColor(Color.parseColor("#FF999999"));
        place.setTextSize(12);
        row.addView(place);
        return row;
    }

    /**
     * Splits on a comma and trims each part. For example, "12, 3" gives {12,3}, "12" gives {12,0}
     * and null gives {0,0}. If the first number fails to parse, both stay 0. If only the second
     * fails, the first is kept, so "5,x" gives {5,0}.
     */
    private static int[] parse(String position) {
        int[] result = {0, 0};
        if (position != null) {
            String[] parts = position.split(",");
            try {
                result[0] = Integer.parseInt(parts[0].trim());
                result[1] = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            } catch (NumberFormatException e) {
                // shown as chapter 0
            }
        }
        return result;
    }
}
