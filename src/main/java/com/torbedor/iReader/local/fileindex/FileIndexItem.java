/*
 * Entry in a local file index: either a file row filled from a File (name, path, size, modified
 * time, type and index letter) or a section title row made by title(). The FileItemBase type
 * checks compare mBookType with FileItem's constants, and getAbsolutePath and getFullPath both
 * return the same stored path.
 */
package com.torbedor.iReader.local.fileindex;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import j4.FileItemBase;

public class FileIndexItem implements FileItemBase, Serializable {

    public String mFileName;
    public String mFilePath;
    public String mPY;
    public long mFileSize;
    public long mLastModified;
    public int mBookType;
    public String mStrType;
    public boolean mIsImport;
    public boolean mSelect;
    public int mUploadStatus;
    public String mTitle;

    public FileIndexItem() {
    }

    public FileIndexItem(File file) {
        mFileName = file.getName();
        mFilePath = file.getAbsolutePath();
        mFileSize = file.length();
        mLastModified = file.lastModified();
        // The extension is the text after the last dot; no dot, or a trailing dot, gives an empty
        // extension.
        int dot = mFileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : mFileName.substring(dot + 1);
        // E.g. a.txt stores TXT here while getBookType gets the raw txt; Locale.US keeps the
        // upper-casing the same whatever the device locale.
        mStrType = ext.toUpperCase(Locale.US);
        mBookType = FileItem.getBookType(ext);
        String pinyin = SearchLocalBookUtil.getPinYin(mFileName);
        // Only the first pinyin character is kept as the index letter; an empty result files the
        // item under #.
        mPY = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1);
    }

    /**
     * Title rows carry only mTitle; every other field keeps its default value.
     */
    public static FileIndexItem title(String title) {
        FileIndexItem item = new FileIndexItem();
        item.mTitle = title;
        return item;
    }

    /**
     * A non-null mTitle is what marks a row as a title rather than a file.
     */
    public boolean isTitle() {
        return mTitle != null;
    }

    public boolean isImport() {
        return mIsImport;
    }

    @Override
    public String getAbsolutePath() {
        return mFilePath;
    }

    @Override
    public String getFullPath() {
        return mFilePath;
    }

    @Override
    public String getBookType() {
        return mStrType;
    }

    @Override
    public boolean isCHM() {
        return mBookType == FileItem.TYPE_CHM;
    }

    @Override
    public boolean isHTML() {
        return mBookType == FileItem.TYPE_HTML;
    }

    @Override
    public boolean isHWN() {
        return mBookType == FileItem.TYPE_HWN;
    }

    @Override
    public boolean isOffice() {
        return FileItem.isOffice(mBookType);
    }

    @Override
    public boolean isPDF() {
        return mBookType == FileItem.TYPE_PDF;
    }
}
