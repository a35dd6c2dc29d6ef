/*
 * FileIndexListView subclass for the local file list, inheriting touch tracking and the sort code
 * unchanged.
 */
package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.local.fileindex.FileIndexListView;

public class FileLocalListView extends FileIndexListView {

    public FileLocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
