/*
 * A list adapter of cartoon chapters (CartoonPaint), where each row holds a chapter name and a
 * state label. The chapter whose id equals the reading chapter id is drawn in the accent color.
 * The label shows downloaded, paid or nothing, based on DownloadCenter and isFee.
 * updateDownloadState rewrites the label of a single row from a DOWNLOAD_INFO without rebinding
 * the list. setReadingChapterId does not refresh the list, so the highlight moves only when rows
 * are bound again.
 */
package i5;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.List;

import h5.DownloadCenter;

public class BookPresenter extends BaseAdapter {

    private final Context mContext;
    private int mReadingChapterId;
    private List<CartoonPaint> mPaints = new ArrayList<>();

    public BookPresenter(Context context, int readingChapterId) {
        mContext = context;
        mReadingChapterId = readingChapterId;
    }

    /**
     * Returns the live list, not a copy; edits made through it show only after the adapter is
     * notified.
     */
    public List<CartoonPaint> getPaints() {
        return mPaints;
    }

    public void setPaints(List<CartoonPaint> paints) {
        // Null is replaced with an empty list, so getCount and getItem always have a list to read.
        mPaints = paints == null ? new ArrayList<CartoonPaint>() : paints;
        notifyDataSetChanged();
    }

    public void setReadingChapterId(int readingChapterId) {
        mReadingChapterId = readingChapterId;
    }

    @Override
    public int getCount() {
        return mPaints.size();
    }

    @Override
    public CartoonPaint getItem(int position) {
        return mPaints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).mPaintId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        CartoonPaint paint = getItem(position);
        TextView name = (TextView) row.getChildAt(0);
        name.setText(paint.mPaintName);
        // Both colors are set on every bind because rows are reused; otherwise a reused row that
        // was highlighted would keep the accent color.
        name.setTextColor(paint.mPaintId == mReadingChapterId ? Color.parseColor("#FFE8554D") : Color.parseColor("#FF222222"));
        row.setTag(R.id.tag_key, paint);
        boolean downloaded = DownloadCenter.isDownloaded(paint.mCartoonId, paint.mPaintId);
        // The downloaded state takes precedence over the fee state, so a downloaded paid chapter
        // shows "已下载" (downloaded).
        showState(row, paint, downloaded ? "已下载" : paint.isFee() ? "付费" : "");
        return row;
    }

    /**
     * The row must be one built by newRow, a LinearLayout with the label at child 1; any other
     * view, or a null info, is ignored. Running, finished and error statuses each get their own
     * label. Any other status falls back to the fee label, the same as getView gives a chapter
     * that is not downloaded.
     */
    public void updateDownloadState(View row, CartoonPaint paint, DOWNLOAD_INFO info) {
        if (!(row instanceof LinearLayout) || info == null) {
            return;
        }
        String state;
        switch (info.downloadStatus) {
            case DOWNLOAD_INFO.STATUS_RUNNING:
                state = "下载中";
                break;
            case DOWNLOAD_INFO.STATUS_FINISH:
                state = "已下载";
                break;
            case DOWNLOAD_INFO.STATUS_ERROR:
                state = "下载失败";
                break;
            default:
                state = paint.isFee() ? "付费" : "";
                break;
        }
        showState((LinearLayout) row, paint, state);
    }

    private void showState(LinearLayout row, CartoonPaint paint, String state) {
        ((TextView) row.getChildAt(1)).setText(state);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = Util.dipToPixel(mContext, 15);
        row.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(mContext);
        name.setTextSize(15);
        // Zero width with weight 1 lets the name fill the leftover space, which pushes the state
        // label to the row's right end.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView state = new TextView(mContext);
        state.setTextSize(12);
        state.setTextColor(Color.parseColor("#FF999999"));
        row.addView(state);
        return row;
    }
}
