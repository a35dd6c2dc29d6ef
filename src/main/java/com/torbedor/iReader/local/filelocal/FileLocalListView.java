package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.local.fileindex.FileIndexListView;

/**
 * 本地书页“文件”一栏的列表（某个目录下的文件夹与书）
 */
public class FileLocalListView extends FileIndexListView {

    public FileLocalListView(Context context) {
        super(context);
    }

    public FileLocalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
