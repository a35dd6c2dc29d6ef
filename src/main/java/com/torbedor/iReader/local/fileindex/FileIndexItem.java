package com.torbedor.iReader.local.fileindex;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import j4.FileItemBase;

/**
 * 本地书页“索引”一栏（扫描到的书）里的一行：一本书，或分组的标题行（mTitle 为标题文字）
 */
public class FileIndexItem implements FileItemBase, Serializable {

    public String mFileName;
    public String mFilePath;
    /**
     * 书名拼音的首字母（大写），按名字分组、搜索用
     */
    public String mPY;
    public long mFileSize;
    public long mLastModified;
    public int mBookType;
    public String mStrType;
    public boolean mIsImport;
    public boolean mSelect;
    /**
     * 传书状态：0 可以发，1 发送中，2 已发，3 失败，4 可重发
     */
    public int mUploadStatus;
    public String mTitle;

    public FileIndexItem() {
    }

    public FileIndexItem(File file) {
        mFileName = file.getName();
        mFilePath = file.getAbsolutePath();
        mFileSize = file.length();
        mLastModified = file.lastModified();
        int dot = mFileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : mFileName.substring(dot + 1);
        mStrType = ext.toUpperCase(Locale.US);
        mBookType = FileItem.getBookType(ext);
        String pinyin = SearchLocalBookUtil.getPinYin(mFileName);
        mPY = pinyin.length() == 0 ? "#" : pinyin.substring(0, 1);
    }

    /**
     * 分组标题行
     */
    public static FileIndexItem title(String title) {
        FileIndexItem item = new FileIndexItem();
        item.mTitle = title;
        return item;
    }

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
