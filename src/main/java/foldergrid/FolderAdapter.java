/*
 * Lists folder paths as centred one-line grid cells, taken from a FileListAdapter's labelIndex, a
 * map from a path to its position in the file list. setFileAdapter must be called before
 * positionOf can return a real position. It rebuilds that index, copies its keys and refreshes the
 * grid.
 */
package foldergrid;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import filelist.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mFolders = new ArrayList<>();
    private FileListAdapter mFileAdapter;

    public FolderAdapter(Context context) {
        mContext = context;
    }

    public void setFileAdapter(FileListAdapter fileAdapter) {
        mFileAdapter = fileAdapter;
        mFolders.clear();
        if (fileAdapter != null) {
            // rebuildIndex runs before the keys are copied, so the folder list comes from the
            // index as it stands after that call.
            fileAdapter.rebuildIndex();
            // Folder order follows the map's key order, and a null adapter leaves the grid empty.
            mFolders.addAll(fileAdapter.labelIndex.keySet());
        }
        notifyDataSetChanged();
    }

    // Where the folder's label stands in the file list, 0 when it isn't there.
    public int positionOf(String path) {
        Integer position = mFileAdapter == null ? null : mFileAdapter.labelIndex.get(path);
        return position == null ? 0 : position;
    }

    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView, and its style is set again on every
        // bind.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setPadding(0, Util.dipToPixel2(10), 0, Util.dipToPixel2(10));
        // Only the last path segment is shown, so "/sdcard/Books/Novels" displays as "Novels".
        view.setText(new File(mFolders.get(position)).getName());
        return view;
    }
}
