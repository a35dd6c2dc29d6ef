/*
 * Lists fonts as tappable text rows; build seeds them from WindowReadMenu.getDisplayFontList and
 * onDownloadStatus later renames a matching row or appends one. Each row's tag holds its font
 * family, and a tap reports that family with the row's index, then closes the window.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;

import y3.FontManager;

public class WindowReadFontList extends WindowBase {

    public interface OnFontFamilyChangedListener {
        void onFontFamilyChanged(String fontFamily, int cachePosition);
    }

    private OnFontFamilyChangedListener mListener;
    private LinearLayout mList;

    public WindowReadFontList(Context context) {
        super(context);
    }

    public void setOnFontFamilyChangedListener(OnFontFamilyChangedListener listener) {
        mListener = listener;
    }

    public void onDownloadStatus(FileDownloadInfor info) {
        // Before build the list does not exist, so download updates are dropped.
        if (mList == null || info == null) {
            return;
        }
        for (int i = 0; i < mList.getChildCount(); i++) {
            TextView item = (TextView) mList.getChildAt(i);
            // Rows match by tag; the first match is renamed and no row is added.
            if (info.mFileName != null && info.mFileName.equals(item.getTag())) {
                item.setText(info.mShowName);
                return;
            }
        }
        addFont(info.mShowName, info.mFileName);
    }

    @Override
    public void build(int type) {
        super.build(type);
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        for (FileDownloadInfor font : WindowReadMenu.getDisplayFontList()) {
            String path = font.mDownload_INFO.filePathName;
            // Fonts without a file path get an empty family instead of a FontManager lookup.
            addFont(font.mShowName, TextUtils.isEmpty(path) ? "" : FontManager.getInstance().getFontName(path));
        }
        addButtom(mList);
    }

    private void addFont(String name, final String family) {
        TextView item = new TextView(getContext());
        // A null display name falls back to the family.
        item.setText(name == null ? family : name);
        item.setTag(family);
        // Fixed when the row is added, equal to the rows before it, e.g. the third row reports 2.
        final int position = mList.getChildCount();
        item.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFontFamilyChanged(family, position);
            }
            close();
        });
        mList.addView(item);
    }
}
